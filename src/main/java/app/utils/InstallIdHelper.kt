package app.utils

import android.content.Context
import java.util.UUID

/** The install id used when the device has no usable ANDROID_ID: made once, then kept. */
class InstallIdHelper(context: Context) {
    private val prefs = context.getSharedPreferences("install_id", Context.MODE_PRIVATE)

    fun newInstallId(): String {
        prefs.getString("install_id", null)?.let { return it }
        val id = "id-" + UUID.randomUUID().toString().replace("-", "")
        prefs.edit().putString("install_id", id).apply()
        return id
    }
}
