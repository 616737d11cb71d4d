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

    /** The player held for [streamUrl], once; null when none is. */
    fun take(streamUrl: String): ExoPlayer? = players.remove(streamUrl)
}

typealias PreloadedPlayers = PlayerHandoff
