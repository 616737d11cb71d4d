package app.ui

import android.os.Handler
import androidx.media3.ui.PlayerView

/** How the player's controls follow playing and pausing. */
object PlayerUi {
    /** Paused, the controls stay up; playing, they hide 3 s later (through [handler]). */
    fun applyPlayingState(view: PlayerView, playing: Boolean, handler: Handler) {
        handler.removeCallbacksAndMessages(null)
        if (playing) {
            view.controllerShowTimeoutMs = 5_000
            handler.postDelayed({ view.hideController() }, 3_000L)
        } else {
            view.controllerShowTimeoutMs = 0
            view.showController()
        }
    }
}
