package app.utils

import android.util.Log
import app.cache.ClockProvider

/** Reports the licence state stored for this install after the licence server answered. */
object DeviceMatcher {

    @JvmStatic
    fun save(installId: String, store: ClockProvider) {
        Log.i(
            "LicenseManager",
            "licence of $installId: status=${store.status()} tier=${store.tier()} enforce=${store.isConfigured()} " +
                "expires_at=${store.prefs.getLong("expires_at", 0L)}"
        )
    }
}
