package app.live

import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.common.Player
import app.guide.GuideSearchAction
import kotlin.jvm.internal.Ref

/**
 * Only onRenderedFirstFrame reacts; every other player callback is ignored. The shared Ref lets other holders of
 * the same flag see that the callback already ran.
 */
class PlayerListener(
    val state: Ref.BooleanRef,
    val player: ExoPlayer,
    val callback: Function0<*>,
    val kind: Int
) : Player.Listener {

    // Runs the callback only once, then unregisters this listener
    override fun onRenderedFirstFrame() {
        when (kind) {
            0 -> {
                if (!this.state.element) {
                    // The flag is set before unregistering and invoking, so a re-entrant call made
                    // during the callback does nothing.
                    this.state.element = true
                    this.player.removeListener(this)
                    this.callback.invoke()
                }
            }
            else -> {
                if (!this.state.element) {
                    this.state.element = true
                    this.player.removeListener(this)
                    (this.callback as GuideSearchAction).invoke()
                }
            }
        }
    }

}
