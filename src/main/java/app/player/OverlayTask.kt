/*
 * Shows, clears or hides the player's reconnect banner when posted, chosen by kind: 0 resets
 * reconnectPosted and fades the banner in with the attempt count unless an error or end screen
 * covers the player, 1 calls clearBanner, and any other kind hides it.
 */
package app.player

import android.view.View
import com.debridxtream.tv.R

/** Collapses the nested reconnect/clear posts into one object. */
class OverlayTask(
    val owner: BannerController,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            // Still reconnecting: show the banner unless another screen covers the player
            SHOW_RECONNECTING -> {
                // Resetting the flag first lets a later reconnect post again even when the banner
                // stays hidden below.
                owner.reconnectPosted = false
                val host = owner.hostRef.host as PlayerFragment
                if (!host.isErrorShown() && !host.isEndScreenShown()) {
                    val errorView = host.errorOverlay.view as View?
                    if (errorView == null || errorView.visibility != View.VISIBLE) {
                        val banner = host.reconnectBanner
                        if (banner != null) {
                            // The attempt is floored at 1, so a tracker still at 0 reads as
                            // attempt 1 of 4.
                            host.reconnectText?.text = host.getString(
                                R.string.player_reconnecting_banner,
                                owner.tracker.attempt.coerceAtLeast(1),
                                4,
                            )
                            // Fading in only from hidden keeps a repeated post from restarting the
                            // fade on a visible banner.
                            if (banner.visibility != View.VISIBLE) {
                                banner.alpha = 0.0f
                                banner.visibility = View.VISIBLE
                                banner.animate().alpha(1.0f).setDuration(200L).start()
                            }
                        }
                    }
                }
            }

            CLEAR -> owner.clearBanner()

            else -> owner.hideBanner()
        }
    }

    private companion object {
        const val SHOW_RECONNECTING = 0
        const val CLEAR = 1
    }
}
