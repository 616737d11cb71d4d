/*
 * Runnable for load timeouts (op 0) and for player events (op 1 and any other op). The first field
 * is a navigation id for op 0, but op 1 compares it with 1 and other ops log it as an error code.
 */
package app.trailer

import android.util.Log
import android.view.View
import com.renvalor.debridxtreamiptv.ui.trailer.TrailerActivity

class TrailerTimeoutRunnable(
    val expectedNavigationId: Int,
    val activity: TrailerActivity,
    val op: Int
) : Runnable {

/**
 * Timeout form: op 0 with the load count taken when the navigation started.
 */
constructor(activity: TrailerActivity, navigationId: Int) : this(navigationId, activity, 0)

    override fun run() {
        when (op) {
            0 -> {
                // Falls back only while the activity is not stopped, no newer load has begun and
                // playback has not started. Example: loadCount now 3 but 2 expected means a stale
                // timeout, so nothing happens.
                if (activity.stopped || expectedNavigationId != activity.loadCount || activity.playbackStarted) return
                activity.fallbackToNextUrl()
            }
            1 -> {
                if (expectedNavigationId == 1) {
                    activity.playbackStarted = true
                    activity.cancelTimeout()
                    activity.loading.visibility = View.GONE
                    activity.showVideo()
                }
            }
            else -> {
                Log.w("TrailerActivity", "YouTube IFrame error=$expectedNavigationId; trying fallback URL")
                activity.loading.visibility = View.GONE
                activity.fallbackToNextUrl()
            }
        }
    }
}
