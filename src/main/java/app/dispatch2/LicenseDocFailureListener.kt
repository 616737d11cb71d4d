package app.dispatch2

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

/** Failure handler for the license document get (kind 0) and create requests. */
class LicenseDocFailureListener(private val manager: LicenseManager, private val kind: Int) : OnFailureListener {

    override fun onFailure(it: Exception) {
        // loading is cleared for both kinds, so a failed fetch never leaves it stuck true. Any
        // kind other than 0 is reported as a create failure.
        manager.loading = false
        if (kind == 0) Log.w("LicenseManager", "license doc get failed", it)
        else Log.w("LicenseManager", "license doc create failed", it)
    }
}
