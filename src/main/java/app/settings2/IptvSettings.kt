package app.settings2

import android.content.Context
import android.content.SharedPreferences

/**
 * Scoped preferences store for IPTV playback state.
 * Keys are suffixed with the current credentials scope when one is set.
 */
class IptvSettings(private val context: Context) {

    val settings: SharedPreferences =
        context.getSharedPreferences("iptv_settings", Context.MODE_PRIVATE)
    val prefs: SharedPreferences get() = settings

    /**
     * With scope "x", "last_live_stream_id" becomes "last_live_stream_id_x"; an empty scope leaves
     * the base key.
     */
    fun scopedKey(base: String): String {
        val scope = CredentialsPrefs(context.applicationContext).getScopeKey()
        if (scope == "") {
            return base
        }
        return "${base}_$scope"
    }

    /** The live category last played in this scope, which the player's channel browser opens on. */
    fun defaultGroup(): String? = settings.getString(scopedKey("last_live_category_id"), null)

    /** Remembers the live channel and category being played (what clearLiveSelection clears). */
    fun rememberLiveSelection(streamId: String?, categoryId: String?) {
        settings.edit()
            .putString(scopedKey("last_live_stream_id"), streamId)
            .putString(scopedKey("last_live_category_id"), categoryId)
            .apply()
    }

    fun clearLiveSelection() {
        // Clears only the current scope's keys, in one edit.
        settings.edit()
            .remove(scopedKey("last_live_stream_id"))
            .remove(scopedKey("last_live_category_id"))
            .apply()
    }
}
