package app.player

import android.view.KeyEvent
import android.view.View
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.ui.DefaultTimeBar

/**
 * The VOD time bar's keys (KeyHandler's kind 0): left and right seek in steps that grow while the
 * key is held, down leaves the bar for the transport row.
 */
internal class TimeBarKeyListener(
    @JvmField val kind: Int,
    @JvmField val holder: Any?,
    @JvmField val extra: Any?,
) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        val overlay = holder as PlaybackOverlay
        val timeBar = extra as DefaultTimeBar
        if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    overlay.moveFocusDown()
                    return true
                }
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    val player = overlay.activity.player
                    if (player != null) {
                        player.setSeekParameters(
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) SeekParameters.NEXT_SYNC else SeekParameters.PREVIOUS_SYNC,
                        )
                    }
                    // Seek step by repeatCount: 0–1 gives 10 s, 2–5 gives 30 s, 6–11 gives
                    // 60 s, 12 and up gives 2 min. For example, the 8th repeat steps 60 s.
                    val repeatCount = event.repeatCount
                    // Seek step grows while the key is held down.
                    timeBar.setKeyTimeIncrement(
                        when {
                            repeatCount < 2 -> 10_000L
                            repeatCount < 6 -> 30_000L
                            repeatCount < 12 -> 60_000L
                            else -> 120_000L
                        },
                    )
                }
            }
        }
        // Left and right are not consumed. This listener runs before the view's own key
        // handling, so the time bar then seeks with the increment just set.
        return false
    }
}
