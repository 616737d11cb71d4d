package app.utils

import android.content.Context
import app.settings2.CredentialsPrefs

/** Applies what the companion page sent with a completed phone pairing. */
object PairingSync {

    /** Saves the paired Xtream account (url, username, password); false when the data lacks one. */
    @JvmStatic
    fun applyData(context: Context, data: Map<String, Any?>?): Boolean {
        val url = (data?.get("url") as? String)?.trim().orEmpty()
        val username = (data?.get("username") as? String)?.trim().orEmpty()
        val password = (data?.get("password") as? String).orEmpty()
        if (url.isEmpty() || username.isEmpty() || password.isEmpty()) return false
        CredentialsPrefs(context).save(url, username, password)
        return true
    }
}
