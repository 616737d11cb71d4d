package app.settings2

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest
import java.util.UUID

/**
 * The Xtream server and account the app signs in with, the install id, the preferred audio
 * languages and the debrid keys, kept in the "credentials" preferences file.
 */
class CredentialsPrefs(context: Context) {

    val prefs: SharedPreferences =
        context.getSharedPreferences("credentials", Context.MODE_PRIVATE)
    private val appContext = context.applicationContext

    /** The TMDB API key (the service-hosts setting). */
    fun apiKey(): String = api.ServiceHosts.tmdbApiKey(appContext)

    /** The region of TMDB lookups: the device's country. */
    fun region(): String = java.util.Locale.getDefault().country

    fun getUrl(): String? = prefs.getString("server_url", null)

    fun getUsername(): String? = prefs.getString("username", null)

    fun getPassword(): String? = prefs.getString("password", null)

    /** The account password, which the PIN reset asks the user to type again. */
    fun credential(): String? = getPassword()

    fun save(url: String, username: String, password: String) {
        prefs.edit()
            .putString("server_url", url)
            .putString("username", username)
            .putString("password", password)
            .apply()
    }

    /** The server and user as one key, the form account playlists are compared in. */
    fun serverKey(): String = keyFor(getUrl().orEmpty(), getUsername().orEmpty())

    /** A short hash of the server and user; empty while no account is stored. */
    fun fingerprint(): String {
        val url = getUrl().orEmpty()
        val user = getUsername().orEmpty()
        if (url.isBlank() || user.isBlank()) return ""
        val digest = MessageDigest.getInstance("SHA-256").digest(keyFor(url, user).toByteArray())
        return digest.joinToString("") { "%02x".format(it) }.take(12)
    }

    /** Suffix for settings kept per server and account. */
    fun getScopeKey(): String = fingerprint()

    /** The app-wide anonymous install id, made on first use. */
    fun installId(): String {
        prefs.getString("install_id", null)?.let { return it }
        val id = UUID.randomUUID().toString()
        prefs.edit().putString("install_id", id).apply()
        return id
    }

    fun audioLanguage(): String? = prefs.getString("preferred_audio_lang", null)

    fun secondaryAudioLanguage(): String? = prefs.getString("preferred_audio_lang_2", null)

    /** The name of the account playlist in use ("server_label", written when one is applied). */
    fun accountTitle(): String? = prefs.getString("server_label", null)

    fun getRealDebridKey(): String? = prefs.getString("real_debrid_key", null)

    fun getAllDebridKey(): String? = prefs.getString("all_debrid_key", null)

    fun getTorBoxKey(): String? = prefs.getString("torbox_key", null)

    /** The account's expiry (epoch seconds) as the server last gave it, or null. */
    fun getExpiryDate(): Long? = prefs.getLong("exp_date", 0L).takeIf { it > 0 }

    /** True while the stored expiry was read less than a day ago. */
    fun isAccountInfoFresh(): Boolean = System.currentTimeMillis() - prefs.getLong("account_info_at", 0L) < 86_400_000L

    fun saveExpiryDate(expiry: Long) {
        prefs.edit().putLong("exp_date", expiry).putLong("account_info_at", System.currentTimeMillis()).apply()
    }

    companion object {
        /** "http://host:8080/" and "alice" give "http://host:8080|alice". */
        @JvmStatic
        fun keyFor(url: String, username: String): String = url.trim().trimEnd('/') + "|" + username.trim()
    }
}
