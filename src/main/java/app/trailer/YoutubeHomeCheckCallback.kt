package app.trailer

import android.util.Log
import android.webkit.ValueCallback
import com.renvalor.debridxtreamiptv.ui.trailer.TrailerActivity
import java.util.Locale
import rl.m_2
import rl.u_2

class YoutubeHomeCheckCallback(
    val expectedVideoId: String,
    val activity: TrailerActivity
) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        // Both href and id are lowered with ROOT, so the checks ignore case; a null href becomes
        // empty.
        val href = value?.lowercase(Locale.ROOT) ?: ""
        val id = expectedVideoId.lowercase(Locale.ROOT)
        val isWatchUrl = m_2.m0(href, "watch", false) && m_2.m0(href, "v=", false) && m_2.m0(href, id, false)
        val isEmbedUrl = m_2.m0(href, "/embed/", false) && m_2.m0(href, id, false)
        // && binds tighter than ||, so the "watch" exclusion applies only to the "/tv" check.
        val isHome = u_2.d0(href, "youtube.com/", false) || 
                     u_2.d0(href, "m.youtube.com/", false) || 
                     m_2.m0(href, "/tv", false) && !m_2.m0(href, "watch", false)
        
        // Falls back only for a home-like page where neither the watch nor the embed check passed.
        if (!isWatchUrl && !isEmbedUrl && isHome) {
            Log.w("TrailerActivity", "YouTube landed on home; trying fallback URL")
            activity.fallbackToNextUrl()
        }
    }
}
