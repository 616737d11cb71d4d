package app.player

import android.graphics.Bitmap
import androidx.media3.exoplayer.ExoPlayer

/**
 * The players handed between the live TV screen's preview and the live player, keyed by stream
 * URL, with the last frame the giving side showed.
 */
object PlayerHandoff {
    private val players = HashMap<String, ExoPlayer>()
    var lastFrame: Bitmap? = null

    /** Holds [player], playing [streamUrl] of [streamId], for the side that takes it; [frame] is what it showed. */
    fun offer(player: ExoPlayer, streamUrl: String?, streamId: String?, frame: Bitmap?) {
        players.put(streamUrl ?: return, player)?.takeIf { it !== player }?.release()
        lastFrame = frame
    }

    /** The player held for [streamUrl], once; null when none is. */
    fun take(streamUrl: String): ExoPlayer? = players.remove(streamUrl)

    /** Holds [player] of [streamUrl] (stream [streamId]) for the other side, with the [frame] it showed last. */
    fun hold(player: ExoPlayer, streamUrl: String?, streamId: String?, frame: android.graphics.Bitmap?) {
        players.put(streamUrl ?: streamId ?: return, player)?.takeIf { it !== player }?.release()
        lastFrame = frame
    }
}

typealias PreloadedPlayers = PlayerHandoff
