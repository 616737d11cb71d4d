/*
 * Builds, once at class load, a table from ContentType ordinals to switch indices: MOVIE 1, SERIES
 * 2, EPISODE 3, LIVE_TV 4, and 0 for other constants.
 */
package app.player;

import com.renvalor.debridxtreamiptv.data.model.ContentType;

// Switch indices for ContentType, movies first.
public abstract class VodContentTypeMap {
    public static final int[] CONTENT_TYPE_SWITCH;

    static {
        int[] indices = new int[ContentType.values().length];
        // The numbering differs from LiveFirstContentTypeMap, so an index from one table stands
        // for a different type in the other.
        try {
            indices[ContentType.MOVIE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            indices[ContentType.SERIES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            indices[ContentType.EPISODE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            indices[ContentType.LIVE_TV.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        CONTENT_TYPE_SWITCH = indices;
    }
}
