package app.callbacks

import androidx.media3.exoplayer.PlayerMessage
import app.player.NextEpisodeController

/**
 * A player message's target, chosen by kind: 7 is the next-episode prompt's trigger near the end of
 * an episode, which shows the prompt when the next episode is known.
 */
class PlayerCallbacks(val owner: Any, val kind: Int) : PlayerMessage.Target {
    override fun handleMessage(messageType: Int, message: Any?) {
        when (kind) {
            7 -> (owner as NextEpisodeController).maybeShowNextEpisode()
        }
    }
}
