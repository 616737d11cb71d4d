package app.player

import androidx.media3.common.Player
import androidx.media3.common.Timeline

/**
 * The next-episode overlay's player listener (kind 2 of the multi-role PlayerEventHandler.kt,
 * whose other owners' roles stay in that file): a ready player schedules the prompt's trigger, an
 * ended one opens the prompt, a new timeline reschedules it.
 */
class PlayerEventHandler(
    val owner: Any,
    val kind: Int
) : Player.Listener {

    override fun onPlaybackStateChanged(state: Int) {
        when (this.kind) {
            2 -> {
                val controller = this.owner as NextEpisodeController
                val host = controller.playbackHost
                // 3 = ready, 4 = ended
                if (state == 3) {
                    controller.schedulePendingMessage()
                } else {
                    // On end the overlay opens only once: never when it was already auto-shown or
                    // is on screen, and nothing happens if nextEpisode() returns null.
                    if (state == 4 && host.hasNextEpisode() && !controller.isAutoShown && !controller.isVisible) {
                        val next = host.nextEpisode()
                        if (next != null) {
                            controller.showOverlay(next)
                            return
                        } else {
                            return
                        }
                    }
                }
            }
            else -> return
        }
    }

    override fun onTimelineChanged(value: Timeline, reason: Int) {
        when (this.kind) {
            2 -> (this.owner as NextEpisodeController).schedulePendingMessage()
            else -> return
        }
    }
}
