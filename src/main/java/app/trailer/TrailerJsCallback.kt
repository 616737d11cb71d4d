/*
 * Reads results of JavaScript run in the trailer WebView, with op choosing how the returned string
 * is read. Ops 0 and 1 look for "true" to mark playback as started, cancel the timeout and show
 * the video; every other op scans the page text for known YouTube error messages and moves on to
 * the next URL.
 */
package app.trailer

import android.util.Log
import android.webkit.ValueCallback
import com.renvalor.debridxtreamiptv.ui.trailer.TrailerActivity
import java.util.Locale

class TrailerJsCallback(val activity: TrailerActivity, val op: Int) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        when (op) {
            0 -> {
                // The check is case-sensitive on the raw result, and a null result counts as not
                // playing.
                if (value != null && value.contains("true", false)) {
                     activity.playbackStarted = true
                     activity.cancelTimeout()
                     activity.showVideo()
                }
            }
            1 -> {
                if (value != null && value.contains("true", false)) {
                     activity.playbackStarted = true
                     activity.cancelTimeout()
                     activity.showVideo()
                } else {
                     // Unlike op 0, a not-playing result leaves a prompt on the overlay instead of
                     // doing nothing.
                     activity.showOverlayMessage("Press OK to play trailer")
                }
            }
            else -> {
                // Lowercasing first lets the lowercase patterns below match any casing; a null
                // result matches none of them and causes no fallback.
                val lower = value?.lowercase(Locale.ROOT) ?: ""
                if (lower.contains("error 153", false) || 
                    lower.contains("error 150", false) || 
                    lower.contains("video unavailable", false) || 
                    lower.contains("playback on other websites has been disabled", false) || 
                    (lower.contains("an error occurred", false) && lower.contains("try again later", false))) {
                    Log.w("TrailerActivity", "YouTube blocked in WebView; trying fallback URL")
                    activity.fallbackToNextUrl()
                }
            }
        }
    }
}
