/*
 * Maps each ContentType ordinal to a small switch key: MOVIE to 1 and SERIES to 2, while any other
 * constant keeps 0.
 */
package app.addons;

import com.renvalor.debridxtreamiptv.data.model.ContentType;

public abstract class ContentTypeSwitchMap {
    public static final int[] $SwitchMap$com$renvalor$debridxtreamiptv$data$model$ContentType;

    static {
        int[] map = new int[ContentType.values().length];
        // NoSuchFieldError is swallowed so a constant missing at run time leaves its slot at 0
        // instead of failing class loading.
        try {
            map[ContentType.MOVIE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[ContentType.SERIES.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$renvalor$debridxtreamiptv$data$model$ContentType = map;
    }
}
