/*
 * Builds at class load an array sized to the number of KeyedType constants. It maps indices 2, 4
 * and 5 to switch cases 1, 2 and 3, and all other indices stay 0.
 */
package app.util;

import app.types.KeyedType;

/**
 * Table des ordinaux de {@link KeyedType} utilisée par les {@code switch}.
 */
public abstract class SwitchMapHolder {
    public static final int[] $SwitchMap$app$types$KeyedType;

    static {
        int[] map = new int[KeyedType.values().length];
        try {
            map[2] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[4] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[5] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$types$KeyedType = map;
    }
}
