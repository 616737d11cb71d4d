/*
 * Small steps for the trailer screen, chosen by op: focus requests deferred by one more post,
 * finishing the activity, two JavaScript playback probes, and a last step that hides loading and
 * starts any pending playback.
 */
package app.trailer

import android.view.View
import com.renvalor.debridxtreamiptv.ui.trailer.TrailerActivity

class TrailerStepRunnable(
    val activity: TrailerActivity,
    val op: Int
) : Runnable {

override fun run() {
        when (op) {
            // Ops 0 and 2 do not focus at once but queue a focus step (op 1 or 6) on the WebView.
            0 -> activity.webView.post(TrailerStepRunnable(activity, 1))
            1 -> activity.webView.requestFocus()
            2 -> activity.webView.post(TrailerStepRunnable(activity, 6))
            3 -> activity.finish()
            // The result goes to TrailerJsCallback op 1, which shows a prompt when isPlaying is
            // missing, throws or does not report true.
            4 -> activity.webView.evaluateJavascript("try{ if (typeof isPlaying==='function') { isPlaying(); } else { false; } }catch(e){false;}", TrailerJsCallback(activity, 1))
            5 -> activity.webView.evaluateJavascript("(function(){try{var v=document.querySelector('video');return (!!v && v.paused===false);}catch(e){return false;}})();", TrailerJsCallback(activity, 0))
            6 -> activity.webView.requestFocus()
            else -> {
                activity.loading.visibility = View.GONE
                
                // startPending is cleared before startPlayback so one pending request starts
                // playback only once.
                if (activity.startPending) {
                     activity.startPending = false
                     activity.startPlayback()
                }
            }
        }
    }
}
