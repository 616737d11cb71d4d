/*
 * Logs a failed version-document read and shows a failure toast when showErrorToast is set and the
 * activity is not finishing; checkForUpdate passes its showIfCurrent flag here.
 */
package app.update

import android.util.Log
import android.widget.Toast
import com.debridxtream.tv.R
import androidx.fragment.app.FragmentActivity

class UpdateFailureListener(private val activity: FragmentActivity,
                            private val showErrorToast: Boolean
) : com.google.android.gms.tasks.OnFailureListener {

    override fun onFailure(e: Exception) {
        Log.w("UpdateManager", "update check failed", e)
        if (showErrorToast && !activity.isFinishing) {
            Toast.makeText(activity, activity.getString(R.string.update_check_failed), Toast.LENGTH_LONG).show()
        }
    }
}
