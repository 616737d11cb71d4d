package app.cache

import android.content.Context
import android.content.SharedPreferences

/**
 * The licence preferences: what the licence server last said about this install (status, tier, expiry,
 * creation time) and the times the gate counts from (last_verified_at, first_seen_at).
 */
class ClockProvider(context: Context) {

    @JvmField
    val prefs: SharedPreferences = context.getSharedPreferences("license_prefs", Context.MODE_PRIVATE)

    /** True once the licensing config has switched enforcement on. */
    fun isConfigured(): Boolean = prefs.getBoolean("enforce", false)

    fun tier(): String = prefs.getString("tier", null) ?: "normal"

    /** The licence document's status: pending, active or inactive. */
    fun status(): String = prefs.getString("status", null) ?: "pending"

    /** An active licence whose expiry (0 = none) is still ahead. */
    fun isEntitled(): Boolean {
        val expiresAt = prefs.getLong("expires_at", 0L)
        return status() == "active" && (expiresAt <= 0L || expiresAt > System.currentTimeMillis())
    }

    /** The stored trial time: when the server created the licence document (0 = never). */
    fun trialEnd(): Long = prefs.getLong("created_at", 0L)

    fun getCreatedAt(): Long = prefs.getLong("created_at", 0L)

    /** True once this install's licence document was seen on the server. */
    fun isRegistered(): Boolean = prefs.getBoolean("doc_created", false)
}
