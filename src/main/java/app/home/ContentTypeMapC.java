/*
 * Static table from ContentType ordinal to case number in its own order: EPISODE 1, SERIES 2,
 * MOVIE 3, LIVE_TV 4. A switch built on it must use these numbers, not those of the sibling
 * tables.
 */
package app.home;

import com.renvalor.debridxtreamiptv.data.model.ContentType;

/**
 * Ordinal lookup table for switches over {@link ContentType}.
 */
public abstract class ContentTypeMapC {
    public static final int[] $SwitchMap$com$renvalor$debridxtreamiptv$data$model$ContentType;

    static {
        int[] ordinals = new int[ContentType.values().length];
        // Each lookup sits in its own try, so one missing constant leaves only its own slot at 0.
        try {
            ordinals[ContentType.EPISODE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ContentType.SERIES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ContentType.MOVIE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ContentType.LIVE_TV.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$renvalor$debridxtreamiptv$data$model$ContentType = ordinals;
    }
}
