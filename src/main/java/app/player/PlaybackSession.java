package app.player;

import com.renvalor.debridxtreamiptv.data.model.ContentType;
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity;

/**
 * The player's session: what is played (filled from the activity's intent by the host) and the
 * state of its recovery, resume and episode switching. host and config are fixed per session.
 * adapter and handle are assigned later and stay null until then.
 */
public final class PlaybackSession {
   public Object adapter;
   public Object handle;
   public final PlayerActivity host;
   public final PlaybackConfig config;

   // What is played.
   public String streamUrl;
   public String title;
   public String fallbackTitle;
   public String displayTitle;
   public String name;
   public ContentType contentType;
   public PlaybackSource source;
   public String contentId;
   public String itemId;
   public String itemName;
   public String iptvId;
   public String fallbackIptvId;
   public String debridKey;
   public String tmdbId;
   public String imdbId;
   public String seriesId;
   public String fallbackSeriesId;
   public String seriesName;
   public String episodeId;
   public String episodeTitle;
   public Integer seasonNumber;
   public Integer episodeNumber;
   public String posterUrl;
   public String fallbackPoster;
   public String coverUrl;
   public String quality;
   public String targetQuality;
   public String year;
   public String language;
   public boolean canRefresh;

   // Recovery, resume and switching.
   public int retryCount;
   public int audioRecoveryCount;
   public boolean tunnelingWasOn;
   public boolean upmixEscapeUsed;
   public long resumePositionMs;
   public long bufferStartedAt;
   public long bufferingStartedAt;
   public long bufferTimeoutMs = 15_000L;
   public boolean awaitingResolve;
   public boolean hasRenderedFirstFrame;
   public boolean completed;
   public boolean finished;
   public int resumeAttempts;

   // The stream's key for remembered tracks, and its torrent when it came through the debrid services.
   public String infoHash;
   public String magnet;
   public boolean directDebridPlayback;
   public boolean debridRefreshAttempted;
   public boolean trackPrefsRestored;
   public String episodeHistoryKey;
   public String seriesHistoryKey;

   // Watchdogs and fallbacks.
   public boolean frameRateMatched;
   public boolean watchdogDisabled;
   public int recoveryAttempts;
   public long lastRetryPositionMs = -1L;
   public int bufferRetries;
   public int decoderRetries;
   public boolean overlayLocked;
   public boolean recoverySuppressed;
   public boolean tunnelingFallbackDone;
   public boolean tunnelingDisabled;
   public long lastBufferedMs;
   public int watchdogExtensions;
   // The stall watchdog (PlayerTaskRunnable 24): a debrid stream's fourth strike (nothing sets it), and the live frozen-picture re-prepares.
   public boolean extendedTolerance;
   public String lastRecoveredUrl;
   public long lastRecoveryAt;

   // Live TV: the channel, its category, and the seamless zap to another channel.
   public String streamId;
   public String epgChannelId;
   public String logoUrl;
   public String channelName;
   public String displayName;
   public String currentChannel;
   public String group;
   public String serverId;
   public long switchSeq;
   public boolean switchPending;
   public long timeoutMs;
   public long positionMs;
   public int stallCount;
   public int errorCount;
   public int rebufferCount;
   public boolean playbackFailed;
   public boolean retrying;
   public boolean playerAttached;
   public boolean playerReleased;
   public boolean frameCaptured;

   public PlaybackSession(PlayerActivity host, PlaybackConfig config) {
      this.host = host;
      this.config = config;
   }
}
