package app.utils

import android.content.Context

/**
 * The diagnostics consent: kept in the "iptv_settings" prefs and, for the running process, in
 * [diagnosticsEnabled], which decides whether crashes are recorded.
 */
object AppPrefs {
    @Volatile
    @JvmStatic
    var diagnosticsEnabled = false
        private set

    @JvmStatic
    fun setDiagnosticsEnabled(context: Context, enabled: Boolean) {
        diagnosticsEnabled = enabled
    }

    /** Stores the answer to the diagnostics question and applies it. */
    @JvmStatic
    fun applyDialogChoice(context: Context, enabled: Boolean) {
        context.getSharedPreferences("iptv_settings", Context.MODE_PRIVATE).edit()
            .putBoolean("diagnostics_answered", true)
            .putBoolean("diagnostics_enabled", enabled)
            .apply()
        setDiagnosticsEnabled(context, enabled)
    }
}
