/*
 * Judges whether a cache is fresh from its size, the last sync time and the current time, using a
 * six-hour window.
 */
package repository;

import android.text.format.DateUtils;

public final class SyncPolicy {
    private static final long DEFAULT_SYNC_EXPIRY_MS = DateUtils.HOUR_IN_MILLIS * 6;

    public static boolean isCacheFresh(int cacheSize, Long lastSync, long currentTimeMillis) {
        // Because of abs, a lastSync ahead of now also counts as fresh, and times exactly six
        // hours apart are already stale.
        return cacheSize > 0 && lastSync != null && lastSync > 0L && Math.abs(currentTimeMillis - lastSync) < DEFAULT_SYNC_EXPIRY_MS;
    }
}
