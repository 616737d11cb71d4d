/*
 * Builds a lookup table from each DebridFailureType ordinal to a case number, 1 through 8 in the
 * order listed below, for switches over that type.
 */
package app.movie.detail;

import com.renvalor.debridxtreamiptv.data.debrid.model.DebridFailureType;

public abstract class DebridFailureMapping
{
    public static final int[] $SwitchMap$com$renvalor$debridxtreamiptv$data$debrid$model$DebridFailureType;

    static {
        // Sized from values() so every ordinal has a slot; slots never assigned stay 0 and match
        // no case.
        final int[] ordinals = new int[DebridFailureType.values().length];
        // Each assignment has its own try, so a constant missing at run time raises
        // NoSuchFieldError, is skipped, and leaves the rest intact; NOT_CACHED still maps to 3.
        try {
            ordinals[DebridFailureType.COPYRIGHT_BLOCKED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[DebridFailureType.LEGAL_RESTRICTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[DebridFailureType.NOT_CACHED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[DebridFailureType.UNAVAILABLE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[DebridFailureType.RATE_LIMITED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[DebridFailureType.AUTH_REQUIRED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[DebridFailureType.NETWORK.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            ordinals[DebridFailureType.UNKNOWN.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$renvalor$debridxtreamiptv$data$debrid$model$DebridFailureType = ordinals;
    }
}
