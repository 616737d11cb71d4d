/*
 * Forwards platform media session transport commands to a Media3 Player. Stop is mapped to pause,
 * and fast-forward, rewind and seek requests are ignored when the current item is not seekable.
 */
package app.player

import android.media.session.MediaSession
import androidx.media3.common.Player

class MediaSessionCallback(
    val player: Player,
) : MediaSession.Callback() {

    override fun onPlay() {
        player.play()
    }

    override fun onPause() {
        player.pause()
    }

    override fun onStop() {
        player.pause()
    }

    override fun onFastForward() {
        if (player.isCurrentMediaItemSeekable) player.seekForward()
    }

    override fun onRewind() {
        if (player.isCurrentMediaItemSeekable) player.seekBack()
    }

    override fun onSeekTo(pos: Long) {
        if (player.isCurrentMediaItemSeekable) player.seekTo(pos)
    }
}
