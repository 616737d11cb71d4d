/*
 * Mutable holder for one content entry: identifiers, image URLs, display text, state flags, timing
 * values, metadata and source details. It has no behaviour, and every field is public with Java
 * defaults (null, 0 or false) until assigned. The same type can carry a catalogue item or a
 * playable source entry.
 */
package app.player;

import com.renvalor.debridxtreamiptv.data.model.ContentType;

import java.util.List;
import java.util.Map;

public final class StreamItem {
  /**
   * Boxed so it can be null, unlike the primitive counts such as width and height, which start at
   * 0.
   */
  public Integer number;
  public String id;
  public String logoUrl;
  public String posterUrl;
  public String backdropUrl;
  public String coverUrl;
  public String title;
  public Map extras;
  public long startMs;
  public long endMs;
  public long lastPlayedAt;
  public boolean isPlayable;
  public boolean isLive;
  public boolean isMovie;
  public boolean isSeries;
  public boolean isAdult;
  public boolean isFavorite;
  public long addedAt;
  public boolean isHidden;
  public boolean isWatched;
  public boolean isNew;
  public boolean isPinned;
  public int width;
  public int height;
  public int episodeCount;
  public int category;
  public ContentType contentType;
  public String description;
  public ReplayResult replayResult;
  public long updatedAt;
  public boolean isSelected;
  public boolean isLocked;
  public String subtitle;
  public boolean isDownloaded;
  public String tagline;
  public long expiresAt;
  public String path;
  public int rank;
  public String tmdbId;
  public long positionMs;
  public String imdbId;
  public String year;
  public String releaseDate;
  public String rating;
  public String duration;
  /**
   * These boxed fields start null and stay null until set; callers must check before unboxing.
   */
  public Integer episodeNumber;
  public Integer seasonCount;
  public Long runtimeMs;
  public boolean isHd;
  /**
   * Untyped, so whoever reads it must know what type was stored.
   */
  public Object payload;
  public String studio;
  public String director;
  public String cast;
  public String language;
  public String country;
  public List genres;
  public String trailerUrl;
  public String status;
  public String name;
  /** A source entry: its stream id, resolved link and quality label (PlaybackHelper.filterUntried). */
  public String streamId;
  public String url;
  public String resolution;
}
