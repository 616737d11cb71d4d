/*
 * Builds, once at class load, a table from each DebridFailureType ordinal to a case number from 1
 * to 8, so a switch can branch on that number instead of on the constant. Ordinals of any constant
 * not listed keep 0.
 */
package app.series;

import com.renvalor.debridxtreamiptv.data.debrid.model.DebridFailureType;

// Ordinal-to-case table for switches over DebridFailureType.
public abstract class DebridFailureMapping {
    public static final int[] $SwitchMap$com$renvalor$debridxtreamiptv$data$debrid$model$DebridFailureType;

    static {
        // Sized by values().length so every ordinal is a valid index. All entries start at 0.
        int[] mapping = new int[DebridFailureType.values().length];
        // Each lookup is guarded on its own. If a constant is missing at run time,
        // NoSuchFieldError skips only that entry, which stays 0, and the rest still fill.
        try {
            mapping[DebridFailureType.COPYRIGHT_BLOCKED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[DebridFailureType.LEGAL_RESTRICTION.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[DebridFailureType.NOT_CACHED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[DebridFailureType.UNAVAILABLE.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[DebridFailureType.RATE_LIMITED.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[DebridFailureType.AUTH_REQUIRED.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[DebridFailureType.NETWORK.ordinal()] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            mapping[DebridFailureType.UNKNOWN.ordinal()] = 8;
        } catch (NoSuchFieldError ignored) {
        }
        // The table is published only after every entry has been attempted.
        $SwitchMap$com$renvalor$debridxtreamiptv$data$debrid$model$DebridFailureType = mapping;
    }
}
