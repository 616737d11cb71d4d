/*
 * Checks the page location returned by JavaScript and moves to the next trailer URL when YouTube
 * shows its home or TV page instead of the expected video.
 */
package app.trailer

import android.util.Log
import android.webkit.ValueCallback
import com.renvalor.debridxtreamiptv.ui.trailer.TrailerActivity
import java.util.Locale

class YoutubeHomeCheckCallback(
    val expectedVideoId: String,
    val activity: TrailerActivity
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        // Quotes around the JSON string result are stripped and both sides lowercased so the id
        // matches in any casing; a null result matches nothing and causes no fallback.
        val href = value?.trim('"')?.lowercase(Locale.ROOT) ?: ""
        val id = expectedVideoId.lowercase(Locale.ROOT)
        val isWatchUrl = href.contains("watch", false) && href.contains("v=", false) && href.contains(id, false)
        val isEmbedUrl = href.contains("/embed/", false) && href.contains(id, false)
        val isHome = href.endsWith("youtube.com/", false) || 
                     href.endsWith("m.youtube.com/", false) || 
                     href.contains("/tv", false) && !href.contains("watch", false)
        
        if (!isWatchUrl && !isEmbedUrl && isHome) {
            Log.w("TrailerActivity", "YouTube landed on home; trying fallback URL")
            activity.fallbackToNextUrl()
        }
    }
}
