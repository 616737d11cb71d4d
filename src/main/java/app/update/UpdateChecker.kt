/*
 * Handles the result of reading the version document and decides whether to offer an update. A
 * missing document or a version no newer than this build ends in an optional toast. A newer
 * version with a download URL gets a dialog, and its positive button passes the URL and the forced
 * flag to UpdateManager.startDownload. It is used as the Firestore success listener through its
 * invoke function.
 */
package app.update

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.debridxtream.tv.R
import com.google.firebase.firestore.DocumentSnapshot
import androidx.fragment.app.FragmentActivity

class UpdateChecker(
    private val activity: FragmentActivity,
    private val showIfCurrent: Boolean
) : (DocumentSnapshot?) -> Unit {
    override fun invoke(result: DocumentSnapshot?) {
        // A result that arrives after the activity has begun finishing shows no toast or dialog.
        if (activity.isFinishing) return

        // A null snapshot and a missing document both take the else branch, which stays silent
        // unless showIfCurrent is set.
        if (result?.exists() == true) {
            // Missing numeric fields default to 0, so a document without latestVersionCode is
            // never treated as newer.
            val latestVersionCodeLong = result.getLong("latestVersionCode") ?: 0L
            val minSupportedVersionCodeLong = result.getLong("minSupportedVersionCode") ?: 0L
            val latestVersionCode = latestVersionCodeLong.toInt()
            val minSupportedVersionCode = minSupportedVersionCodeLong.toInt()
            val apkUrl = result.getString("apkUrl").orEmpty()

            // 140 is the version code of this build
            if (latestVersionCode <= 140 || apkUrl.isBlank()) {
                // Reached when the offered code is 140 or lower, or the URL is blank; for example,
                // latestVersionCode 140 gives the up-to-date toast only when the check was
                // requested with showIfCurrent.
                if (showIfCurrent) {
                    Toast.makeText(activity, activity.getString(R.string.update_up_to_date), Toast.LENGTH_LONG).show()
                }
                return
            }

            // For example, minSupportedVersionCode 141 forces the update even when the forceUpdate
            // field is absent.
            val forceUpdate = result.getBoolean("forceUpdate") == true || 140 < minSupportedVersionCode
            val latestVersionName = result.getString("latestVersionName") ?: latestVersionCode.toString()
            val changelog = result.getString("changelog").orEmpty()

            // The message is the version line, then the changelog after a blank line if there is
            // one, then the required notice if the update is forced.
            val message = buildString {
                append(activity.getString(R.string.f_update_version_available, latestVersionName))
                if (changelog.isNotBlank()) {
                    append("\n\n")
                    append(changelog)
                }
                if (forceUpdate) {
                    append("\n\n")
                    append(activity.getString(R.string.c_update_required_to_continue))
                }
            }

            AlertDialog.Builder(activity).apply {
                setTitle(R.string.c_update_available)
                setMessage(message)
                // A forced dialog cannot be cancelled and gets no later button, so update now is
                // its only action.
                setCancelable(!forceUpdate)
                setPositiveButton(R.string.c_update_now) { _, _ ->
                    UpdateManager.startDownload(activity, apkUrl, forceUpdate)
                }
                if (!forceUpdate) {
                    setNegativeButton(R.string.c_update_later, null)
                }
            }.show()
        } else if (showIfCurrent) {
            Toast.makeText(activity, activity.getString(R.string.update_none_configured), Toast.LENGTH_LONG).show()
        }
    }
}
