/*
 * Builds, once at class load, a table from each ContentType ordinal to a switch index: LIVE_TV 1,
 * MOVIE 2, SERIES 3, EPISODE 4, and 0 for any other constant.
 */
package app.player;

import com.renvalor.debridxtreamiptv.data.model.ContentType;

// Switch indices for ContentType, live TV first.
public abstract class LiveFirstContentTypeMap {
    public static final int[] CONTENT_TYPE_SWITCH;

    static {
        int[] indices = new int[ContentType.values().length];
        // Each catch lets the table still build if a constant is absent at run time; that slot
        // then stays 0.
        try {
            indices[ContentType.LIVE_TV.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            indices[ContentType.MOVIE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            indices[ContentType.SERIES.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            indices[ContentType.EPISODE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        CONTENT_TYPE_SWITCH = indices;
    }
}
