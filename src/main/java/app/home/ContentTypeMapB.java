/*
 * Static table from ContentType ordinal to case number: MOVIE 1, EPISODE 2, SERIES 3. LIVE_TV and
 * any other constant stay 0 and match no numbered case.
 */
package app.home;

import com.renvalor.debridxtreamiptv.data.model.ContentType;

/**
 * Ordinal lookup table for switches over {@link ContentType}.
 */
public abstract class ContentTypeMapB {
    public static final int[] $SwitchMap$com$renvalor$debridxtreamiptv$data$model$ContentType;

    static {
        // Sized by values().length, so every ordinal is a valid index.
        int[] ordinals = new int[ContentType.values().length];
        try {
            ordinals[ContentType.MOVIE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ContentType.EPISODE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[ContentType.SERIES.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$renvalor$debridxtreamiptv$data$model$ContentType = ordinals;
    }
}
