package app.player

import android.content.Context
import android.util.Log
import app.settings2.MemoryPreferences
import androidx.security.crypto.MasterKey
import androidx.security.crypto.EncryptedSharedPreferences

/**
 * Kind 0 reports whether the diagnostics prompt was answered and left enabled;
 * any other kind opens the encrypted debrid preferences, falling back to
 * in-memory preferences when they cannot be opened.
 */
class AppPreferenceProvider(
    val context: Context,
    val kind: Int,
) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> {
            val prefs = context.applicationContext.getSharedPreferences("iptv_settings", Context.MODE_PRIVATE)
            // Enabled defaults to true, so once the prompt is answered diagnostics count as on
            // unless turned off.
            prefs.getBoolean("diagnostics_answered", false) && prefs.getBoolean("diagnostics_enabled", true)
        }
        else -> try {
            val keyBuilder = MasterKey.Builder(context)
            keyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            EncryptedSharedPreferences.create(context, "debrid_secure_prefs", keyBuilder.build(), EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
        } catch (e: Exception) {
            Log.e("DebridPreferences", "EncryptedSharedPreferences unavailable; running unconfigured this session", e)
            MemoryPreferences()
        }
    }
}
