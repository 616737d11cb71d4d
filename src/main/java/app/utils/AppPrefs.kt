package app.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import app.settings2.CredentialsPrefs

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

    /** The app's default preferences (EPG auto-sync and interval, the home rows' categories). */
    @JvmStatic
    fun defaultPreferences(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context.applicationContext)

    /** The key of a server account, as [CredentialsPrefs.serverKey] gives it for the stored one. */
    @JvmStatic
    fun serverKey(url: String?, username: String?): String = CredentialsPrefs.keyFor(url.orEmpty(), username.orEmpty())
}
