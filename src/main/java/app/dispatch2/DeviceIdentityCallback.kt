package app.dispatch2

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

/** Failure handler for the device identity anonymous sign-in (kind 0) and identity publish. */
class DeviceIdentityCallback(private val kind: Int) : OnFailureListener {

    override fun onFailure(e: Exception) {
        // Kind 0 logs only the message at info level. Every other kind logs the full exception at
        // warn.
        if (kind == 0) Log.i("DeviceIdentity", "anonymous sign-in unavailable (${e.message})")
        else Log.w("DeviceIdentity", "identity publish failed", e)
    }
}
