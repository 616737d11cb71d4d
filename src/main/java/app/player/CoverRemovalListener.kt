package app.player

import androidx.media3.common.Player

/** Removes the cover of an adopted player's last frame once the player renders its own, then stops listening. */
class CoverRemovalListener(private val player: Player, private val removeCover: () -> Unit) : Player.Listener {
    override fun onRenderedFirstFrame() {
        player.removeListener(this)
        removeCover()
    }
}
