/*
 * Opens the audio-track selection menu for the current player, unless the session blocks menus or
 * has no player; the dialog is titled from resources and reports its result through MenuCallback.
 */
package app.player

import androidx.media3.common.C
import com.debridxtream.tv.R

/**
 * Opens the player's audio-track picker.
 */
class AudioTrackPicker(val host: PlayerHost) : PlaybackConfig {
    val activity: PlayerHost get() = host

    fun showAudioTrackMenu() {
        val menuController = host.audioMenuController
        val session = menuController.activity
        // A blocked session or a missing player ends the call quietly, so no dialog appears.
        if (session.isMenuBlocked) return
        val player = session.player ?: return
        val trackMenu = session.contentRepository()
        val callback = MenuCallback(menuController, 1)
        val title = trackMenu.context.getString(R.string.player_audio_title)
        trackMenu.showTrackSelection(player, title, C.TRACK_TYPE_AUDIO, false, callback)
    }
}
