/*
 * Maps SourceStatus ordinals to case numbers for switches over that type: ordinal 0 to case 1, 2
 * to 2, and 1 to 3.
 */
package app.movie.detail;

import app.sources.SourceStatus;

public abstract class KeyStateSwitchMap
{
    public static final int[] $SwitchMap$app$sources$SourceStatus;

    static {
        // Slots past index 2, if the enum has more constants, stay 0 and match no case.
        final int[] ordinals = new int[SourceStatus.values().length];
        // Ordinals are written as constants; only READY is referenced by name
        try {
            final SourceStatus status = SourceStatus.READY;
            ordinals[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            final SourceStatus status = SourceStatus.READY;
            ordinals[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            final SourceStatus status = SourceStatus.READY;
            ordinals[1] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$sources$SourceStatus = ordinals;
    }
}
