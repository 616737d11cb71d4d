package app.player

import android.os.Handler
import android.os.Looper
import android.view.View
import com.debridxtream.tv.R

/**
 * Shows the "Reconnecting…" banner once a reconnect has been pending for 1200 ms and keeps its
 * attempt text up to date while it is visible. [hideBanner] cancels a pending show and fades
 * the banner out.
 */
class BannerController(
    val handler: Handler,
    val host: PlayerHost,
    val tracker: PlaybackSession,
) {
    private val p get() = host
    /**
     * Stops a second delayed show being posted while one is pending. Only hideBanner clears it.
     */
    var scheduled = false
    var lastUpdate = 0L
    val counter: ArrayDeque<Any> = ArrayDeque()
    val bannerTask = Runnable {
        p.reconnectBanner?.let {
            it.alpha = 0f
            it.visibility = View.VISIBLE
            it.animate().alpha(1f).setDuration(180L).start()
        }
        // The banner is visible now, so this fills the attempt text at once.
        showReconnecting()
    }

    fun showReconnecting() {
        fun main() {
            val root = p.reconnectBanner ?: return
            if (root.visibility == View.VISIBLE) {
                p.reconnectBannerText?.let {
                    // An empty queue still reads as attempt 1, shown out of 4.
                    val attempt = synchronized(counter) { counter.size }.coerceAtLeast(1)
                    it.text = p.getString(R.string.player_reconnecting_banner, attempt, 4)
                }
                return
            }
            if (!scheduled) {
                scheduled = true
                handler.postDelayed(bannerTask, 1200L)
            }
        }
        // Views are touched only on the main thread, and calls from other threads are reposted to
        // handler.
        if (Looper.myLooper() == Looper.getMainLooper()) main() else handler.post { main() }
    }

    /** One more reconnect is pending: counted, and the banner comes up (after 1.2 s) or shows the new count. */
    fun reconnecting() {
        synchronized(counter) { counter.addLast(System.currentTimeMillis()) }
        showReconnecting()
    }

    /** The stream plays again: the count starts over and the banner goes. */
    fun reconnected() {
        synchronized(counter) { counter.clear() }
        hideBanner()
    }

    fun hideBanner() {
        // Cancelling the pending show first keeps a late bannerTask from bringing the banner back
        // after the fade.
        val main: () -> Unit = { handler.removeCallbacks(bannerTask); scheduled = false
            p.reconnectBanner?.let { if (it.visibility == View.VISIBLE) it.animate().alpha(0f).setDuration(180).withEndAction { it.visibility = View.GONE }.start() } }
        if (Looper.myLooper() == Looper.getMainLooper()) main() else handler.post { main() }
    }

}
