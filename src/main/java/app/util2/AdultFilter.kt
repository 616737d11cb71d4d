package app.util2

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * The parental filter the repository is built with. Its settings live in the "parental_controls"
 * store: `enabled`, and the PIN as a random `salt` and the SHA-256 `hash` of salt and PIN (the PIN
 * itself is never stored). A correct PIN unlocks the [session] until its deadline.
 */
class AdultFilter(val context: Context) {

    /** The unlocked session: locked again once [clock] passes [deadline] (0 = locked). */
    class Session {
        @JvmField var deadline: Long = 0L
        fun clock(): Long = SystemClock.elapsedRealtime()
    }

    @JvmField val session = Session()

    // If the encrypted store cannot be built, a plain private file with a different name is used,
    // so values saved in the encrypted file are not seen there.
    private val store: SharedPreferences by lazy {
        try {
            val key = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
            EncryptedSharedPreferences.create(
                context, "parental_controls", key,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        } catch (e: Exception) {
            Log.w("ParentalControls", "EncryptedSharedPreferences unavailable; using plain fallback", e)
            context.getSharedPreferences("parental_controls_plain", Context.MODE_PRIVATE)
        }
    }

    fun prefs(): SharedPreferences = store

    fun isEnabled(): Boolean = store.getBoolean("enabled", false)

    fun hasPin(): Boolean = store.getString("hash", null) != null

    /** Stores [pin] (as salt and hash) and turns the filter on. */
    fun savePin(pin: String) {
        val salt = ByteArray(16).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        store.edit().putString("salt", salt).putString("hash", hash(salt, pin)).putBoolean("enabled", true).apply()
    }

    /** Whether [pin] is the stored PIN; false while no PIN is stored. */
    fun verify(pin: String): Boolean {
        val salt = store.getString("salt", null) ?: return false
        val stored = store.getString("hash", null) ?: return false
        return MessageDigest.isEqual(stored.toByteArray(), hash(salt, pin).toByteArray())
    }

    private fun hash(salt: String, pin: String): String =
        MessageDigest.getInstance("SHA-256").digest((salt + pin).toByteArray()).joinToString("") { "%02x".format(it) }
}
