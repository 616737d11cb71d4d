/*
 * Opens a non-cancellable dialog with a horizontal bar as soon as it is constructed; setting
 * percent moves the bar and closes the dialog.
 */
package download

import android.app.Activity
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog

/** A dialog that shows a download's progress; it closes when [percent] reaches 100. */
class DownloadProgress(activity: Activity, title: String) {
    private val bar = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply {
        max = 100
        // 24 dp in pixels; at density 2.0 that is 48.
        val pad = (24 * activity.resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }
    private val dialog = AlertDialog.Builder(activity)
        .setTitle(title)
        .setView(bar)
        .setCancelable(false)
        .show()

    var percent: Int = 0
        set(value) {
            field = value
            bar.progress = value
            // Any value of 100 or more closes the dialog.
            if (value >= 100) dialog.dismiss()
        }
}
