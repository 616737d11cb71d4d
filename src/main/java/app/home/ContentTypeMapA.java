/*
 * Static table that turns a ContentType ordinal into a small case number: MOVIE 1, SERIES 2,
 * LIVE_TV 3, EPISODE 4. Any constant not listed keeps 0, which matches no numbered case.
 */
package app.home;

import com.renvalor.debridxtreamiptv.data.model.ContentType;

/**
 * Ordinal lookup table for switches over {@link ContentType}.
 */
public abstract class ContentTypeMapA {
    public static final int[] $SwitchMap$com$renvalor$debridxtreamiptv$data$model$ContentType;

    static {
        int[] ordinals = new int[ContentType.values().length];
        // A constant missing at run time throws NoSuchFieldError; catching it leaves that slot at
        // 0 so the class still loads.
        try {
            ordinals[ContentType.MOVIE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ContentType.SERIES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ContentType.LIVE_TV.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ContentType.EPISODE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$renvalor$debridxtreamiptv$data$model$ContentType = ordinals;
    }
}
