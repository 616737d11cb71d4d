package app.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.settings2.CredentialsPrefs

/**
 * The app's own helpers of AppHelpers: preferences scoped to a server fingerprint and the install id.
 * The rest of app/utils/AppHelpers.kt copies library internals and stays out of the build.
 */
object AppHelpers {
    /**
     * Returns the preferences scoped to the given server fingerprint. When the scoped file is
     * still empty, the unscoped file's entries are copied into it once.
     */
    @JvmStatic
    fun getServerScopedPreferences(context: Context, baseName: String?, fingerprint: String): SharedPreferences {
        // An empty fingerprint selects the unscoped file itself, so no copy is attempted.
        // Otherwise "settings" with fingerprint "abc" becomes "settings_abc".
        val name = if (fingerprint == "") {
            baseName
        } else {
            baseName + "_" + fingerprint
        }
        val preferences = context.getSharedPreferences(name, 0)
        if (name != baseName) {
            val all: Map<String, *> = preferences.all
            // The copy happens only while the scoped file is still empty, so later launches
            // never overwrite scoped values. The unscoped file is left unchanged.
            if (all.isEmpty()) {
                val legacyPreferences = context.getSharedPreferences(baseName, 0)
                if (!legacyPreferences.all.isEmpty()) {
                    // A failed copy is only logged; the scoped preferences are still returned,
                    // possibly empty.
                    runCatching { copyPreferences(legacyPreferences, preferences) }
                        .onSuccess {
                            Log.i("ServerScopedPrefs", "Handed the existing " + baseName + " to the active provider")
                        }
                        .onFailure { e ->
                            Log.w("ServerScopedPrefs", "Could not hand over " + baseName, e)
                        }
                }
                return preferences
            }
        }
        return preferences
    }

    /**
     * Returns the app-wide anonymous install id kept in [CredentialsPrefs].
     */
    @JvmStatic
    fun getInstallId(context: Context): String {
        // Only the application context is handed on, never an Activity or other short-lived
        // context.
        val appContext = context.applicationContext
        return CredentialsPrefs(appContext).installId()
    }

    @JvmStatic
    fun copyPreferences(source: SharedPreferences, target: SharedPreferences) {
        val editor = target.edit()
        val all: Map<String, *> = source.all
        for ((key, value) in all) {
            when (value) {
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Float -> editor.putFloat(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Set<*> -> editor.putStringSet(key, value.filterIsInstance<String>().toSet())
                else -> Log.w("ServerScopedPrefs", "Skipped " + key + ": unsupported type")
            }
        }
        // All entries are written with one apply(), which persists them asynchronously.
        editor.apply()
    }
}
