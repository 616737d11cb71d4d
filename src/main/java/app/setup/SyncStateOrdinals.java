/*
 * Maps each SyncState ordinal to a small switch label: ERROR to 1, SUCCESS to 2, RUNNING to 3, and
 * any other constant to 0.
 */
package app.setup;

import com.renvalor.debridxtreamiptv.data.model.SyncState;

public abstract class SyncStateOrdinals {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] iArr = new int[SyncState.values().length];
        try {
            // If a constant is absent from the enum at runtime, the NoSuchFieldError is caught and
            // its slot stays 0.
            iArr[SyncState.ERROR.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[SyncState.SUCCESS.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[SyncState.RUNNING.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        $EnumSwitchMapping$0 = iArr;
    }
}
