/*
 * Posted work that either starts one WebView navigation guarded by a fresh timeout (op 0) or hands
 * the URL to activity.loadTrailer (any other op).
 */
package app.trailer

import android.view.View
import com.renvalor.debridxtreamiptv.ui.trailer.TrailerActivity

class TrailerLoadRunnable(val activity: TrailerActivity, val url: String, val op: Int) : Runnable {
    override fun run() {
        when (op) {
            0 -> {
                activity.loading.visibility = View.VISIBLE
                activity.overlayMessage.visibility = View.GONE
                // Each load raises loadCount and the new timeout keeps that value, so a timeout
                // left from an earlier load sees a different count and does nothing.
                activity.loadCount++
                activity.playbackStarted = false
                
                activity.webView.loadUrl(url, mapOf("Referer" to "https://app.example"))
                val navId = activity.loadCount
                
                // Any pending timeout is cancelled before the new one is stored and posted to run
                // 10 seconds later.
                activity.cancelTimeout()
                val timeout = TrailerTimeoutRunnable(activity, navId)
                activity.timeoutRunnable = timeout
                activity.webView.postDelayed(timeout, 10000L)
            }
            else -> {
                activity.loadTrailer(url)
            }
        }
    }
}
