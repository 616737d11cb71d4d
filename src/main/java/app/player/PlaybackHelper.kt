package app.player

import android.content.Context
import android.content.Intent
import android.util.Log
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity

object PlaybackHelper {

    // Wedge-detection state, read and written from any thread.
    @Volatile var wedgeDetected: Boolean = false
    @Volatile var wedgeRetryWindowMs: Long = 30L * 60L * 1000L  // 30 min default
    @Volatile var probeSuppressed: Boolean = false
    /**
     * Starting at minus five minutes lets the first shouldRunProbe call pass for any
     * elapsedRealtime of 0 or more, since 0 - (-300000) = 300000 is not under the limit.
     */
    @Volatile var lastProbeTime: Long = -300_000L  // 5-minute probe rate limit

    /**
     * Resolution ranking (higher = better).
     */
    fun resolutionRank(resolution: String?): Int {
        // A null resolution becomes an empty string, so it ranks 0.
        val r = resolution?.lowercase().orEmpty()
        // Order matters: "uhd" and "fhd" both contain "hd", so they must be tested before the
        // plain "hd" case. For example, "FHD 1080p" gives 2 and "HD" gives 1.
        return when {
            "uhd" in r || "4k" in r -> 3
            "fhd" in r || "1080" in r -> 2
            "hd" in r -> 1
            else -> 0
        }
    }

    /**
     * Builds a PlayerActivity intent with the playback metadata as extras.
     */
    fun buildPlayerIntent(
        context: Context,
        streamUrl: String,
        streamTitle: String?,
        channelName: String? = null,
        channelLogo: String? = null,
        epgChannelId: String? = null,
        startPosition: Long? = null,
        contentId: String?,
        contentType: ContentType?,
        playbackSource: PlaybackSource? = null,
        posterUrl: String?,
        backdropUrl: String? = null,
        liveCategoryId: String? = null,
        liveChannelIds: ArrayList<String>? = null,
        baseServerUrl: String? = null,
        streamHeaders: Map<String, String>? = null,
        tmdbId: String? = null,
        imdbId: String? = null,
        seriesTitle: String? = null,
        episodeTitle: String? = null,
        seasonNum: Int? = null,
        episodeNum: Int? = null,
        debridInfohash: String? = null,
        debridMagnet: String? = null,
        directDebridPlayback: Boolean = false,
        debridProvider: String? = null,
        debridSourceType: String? = null,
        debridSourceName: String? = null,
        debridLanguages: List<String>? = null,
        debridQuality: String? = null,
        debridStreamId: String? = null,
        debridBingeGroup: String? = null,
        debridFileIdx: Int? = null,
        expiresAt: Long? = null,
        seriesId: String? = null,
        sharedLivePlayer: Boolean = false
    ): Intent = Intent(context, PlayerActivity::class.java).apply {
        // Core
        putExtra("STREAM_URL", streamUrl)
        // These keys are written even when the value is null, so the extra always exists and a
        // reader gets null rather than a missing key.
        putExtra("STREAM_TITLE", streamTitle)
        putExtra("CHANNEL_NAME", channelName)
        putExtra("CHANNEL_LOGO", channelLogo)
        putExtra("EPG_CHANNEL_ID", epgChannelId)

        // Content identity + source
        putExtra("CONTENT_ID", contentId)
        // The enum is stored by name, so renaming a ContentType or PlaybackSource constant breaks
        // readers that map the string back.
        putExtra("CONTENT_TYPE", contentType?.name)
        putExtra("PLAYBACK_SOURCE", playbackSource?.name)
        putExtra("POSTER_URL", posterUrl)
        putExtra("BACKDROP_URL", backdropUrl)
        putExtra("EXTRA_SERIES_ID", seriesId)
        // Boolean flags are always written, so a reader cannot use hasExtra to tell "false" from
        // "not given".
        putExtra("SHARED_LIVE_PLAYER", sharedLivePlayer)
        putExtra("EXTRA_DIRECT_DEBRID_PLAYBACK", directDebridPlayback)

        // Live
        liveCategoryId?.let { putExtra("LIVE_CATEGORY_ID", it) }
        liveChannelIds?.let { putStringArrayListExtra("LIVE_CHANNEL_IDS", it) }
        baseServerUrl?.let { putExtra("BASE_SERVER_URL", it) }

        // Playback state
        startPosition?.let { putExtra("START_POSITION", it) }

        // Stream headers
        streamHeaders?.let { putExtra("STREAM_HEADERS", HashMap(it)) }

        // Metadata
        tmdbId?.let { putExtra("EXTRA_TMDB_ID", it) }
        imdbId?.let { putExtra("EXTRA_IMDB_ID", it) }
        seriesTitle?.let { putExtra("EXTRA_SERIES_TITLE", it) }
        episodeTitle?.let { putExtra("EXTRA_EPISODE_TITLE", it) }
        // Season and episode are stored as Int extras and the start position as a Long, so readers
        // must use the matching typed getter.
        seasonNum?.let { putExtra("EXTRA_SEASON_NUM", it) }
        episodeNum?.let { putExtra("EXTRA_EPISODE_NUM", it) }

        // Debrid
        debridProvider?.let { putExtra("EXTRA_DEBRID_PROVIDER", it) }
        debridSourceType?.let { putExtra("EXTRA_DEBRID_SOURCE_TYPE", it) }
        debridSourceName?.let { putExtra("EXTRA_DEBRID_SOURCE_NAME", it) }
        // putStringArrayListExtra only takes an ArrayList, so the List is copied into one.
        debridLanguages?.let { putStringArrayListExtra("EXTRA_DEBRID_LANGUAGES", ArrayList(it)) }
        debridQuality?.let { putExtra("EXTRA_DEBRID_QUALITY", it) }
        debridBingeGroup?.let { putExtra("EXTRA_DEBRID_BINGE_GROUP", it) }
        debridInfohash?.let { putExtra("EXTRA_DEBRID_INFOHASH", it) }
        debridMagnet?.let { putExtra("EXTRA_DEBRID_MAGNET", it) }
        debridStreamId?.let { putExtra("EXTRA_DEBRID_STREAM_ID", it) }
        debridFileIdx?.let { putExtra("EXTRA_DEBRID_FILE_IDX", it) }
        expiresAt?.let { putExtra("EXTRA_EXPIRES_AT", it) }
    }

    /**
     * Runtime setting guard for the audio wedge escape hatch.
     * Enabled only when the global setting dx_audio_wedge_escape is 1 (default 0);
     * any failure reading it counts as disabled.
     */
    fun isAudioWedgeEscapeEnabled(context: Context): Boolean =
        runCatching { android.provider.Settings.Global.getInt(context.contentResolver, "dx_audio_wedge_escape", 0) == 1 }.getOrDefault(false)

    /**
     * Probes whether a short AudioTrack actually plays. Runs in under a second.
     *
     * Returns true when playback doesn't run (creation refused, track not
     * initialized, or the playback head never advances), and false on a clean
     * handshake or when the probe itself fails.
     */
    fun probeAudioWedge(): Boolean {
        // This is declared outside the try so that finally can release a track even after an early
        // return.
        var track: android.media.AudioTrack? = null
        return try {
            val chMask = android.media.AudioFormat.CHANNEL_OUT_STEREO
            val encoding = android.media.AudioFormat.ENCODING_PCM_16BIT
            val rate = 48000
            val minBuf = android.media.AudioTrack.getMinBufferSize(rate, chMask, encoding)
            // getMinBufferSize reports errors as negative values, and those count as "not wedged".
            if (minBuf <= 0) return false
            val t = android.media.AudioTrack(
                android.media.AudioAttributes.Builder()
                    .setUsage(android.media.AudioAttributes.USAGE_MEDIA)
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build(),
                android.media.AudioFormat.Builder()
                    .setSampleRate(rate)
                    .setChannelMask(chMask)
                    .setEncoding(encoding)
                    .build(),
                minBuf,
                android.media.AudioTrack.MODE_STREAM,
                android.media.AudioManager.AUDIO_SESSION_ID_GENERATE,
            )
            // The track is stored before the state check so that a track which failed to
            // initialize is still released.
            track = t
            if (t.state != android.media.AudioTrack.STATE_INITIALIZED) {
                return true
            }
            // Positive proof: play() + write() and watch playbackHeadPosition
            // advance. If it stays at 0 we time out at 500 ms.
            val poisonSamples = ByteArray(minBuf)   // silence
            t.play()
            // A non-blocking write keeps a stalled output from hanging this call, and the poll
            // below detects the stall instead.
            t.write(poisonSamples, 0, poisonSamples.size, android.media.AudioTrack.WRITE_NON_BLOCKING)
            val deadline = android.os.SystemClock.elapsedRealtime() + 500
            // Polls about 10 times at 50 ms steps, so the calling thread blocks for up to about
            // 500 ms.
            while (android.os.SystemClock.elapsedRealtime() < deadline) {
                if (t.playbackHeadPosition > 0) {
                    return false   // playback ran → healthy
                }
                Thread.sleep(50L)
            }
            // Timeout with no progress → wedge.
            true
        } catch (e: UnsupportedOperationException) {
            // Client-side wedge: the AudioTrack was refused.
            Log.w("PlayerActivity", "Audio wedge probe: AudioTrack creation refused (saturated primary)", e)
            true
        } catch (e: InterruptedException) {
            // Restores the interrupt flag for the caller, and the result is reported as not
            // wedged.
            Thread.currentThread().interrupt()
            false
        } catch (e: Exception) {
            Log.w("PlayerActivity", "Audio wedge probe failed", e)
            false
        } finally {
            // Runs on every return path, including the early returns inside try, and any error
            // from release is ignored.
            track?.let { runCatching { it.release() } }
        }
    }

    /**
     * Drops the last played stream and streams already tried, and sorts the
     * remainder by resolution rank descending.
     */
    fun filterUntried(
        lastUrl: String?,
        lastPlayedStreamId: String?,
        sourceList: List<StreamItem>,
        alreadyTried: LinkedHashSet<String>,
    ): List<StreamItem> {
        // sortedByDescending is stable, so streams with equal rank keep their order from
        // sourceList.
        return sourceList.asSequence()
            .filter { it.streamId != lastPlayedStreamId }
            .filter { it.streamId !in alreadyTried }
            .filter { it.url != lastUrl }
            .sortedByDescending { resolutionRank(it.resolution) }
            .toList()
    }

    /**
     * Returns true at most once per 5 minutes; when it does, records the time
     * and clears [probeSuppressed].
     */
    fun shouldRunProbe(): Boolean {
        val now = android.os.SystemClock.elapsedRealtime()
        // Any call less than 300000 ms after the last run returns false and leaves the state
        // unchanged.
        if (now - lastProbeTime < 300_000L) return false
        lastProbeTime = now
        // Each probe that is allowed to run starts with suppression cleared.
        probeSuppressed = false
        return true
    }

}
