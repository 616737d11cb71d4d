/*
 * Static table from ContentType ordinal to case number: MOVIE 1, SERIES 2, EPISODE 3, with LIVE_TV
 * left at 0. It has the same entries as ContentTypeMapB, but SERIES and EPISODE swap numbers.
 */
package app.home;

import com.renvalor.debridxtreamiptv.data.model.ContentType;

/**
 * Ordinal lookup table for switches over {@link ContentType}.
 */
public abstract class ContentTypeMapD {
    public static final int[] $SwitchMap$com$renvalor$debridxtreamiptv$data$model$ContentType;

    static {
        int[] ordinals = new int[ContentType.values().length];
        try {
            ordinals[ContentType.MOVIE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ContentType.SERIES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ContentType.EPISODE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Published only after every entry has been filled.
        $SwitchMap$com$renvalor$debridxtreamiptv$data$model$ContentType = ordinals;
    }
}
