package app.player

import android.content.Context
import android.media.session.MediaSession
import android.os.Handler
import android.os.Looper

/**
 * Owns the player's [MediaSession] and a main-thread [Handler].
 */
class MediaSessionHolder(context: Context) {

    /**
     * Created eagerly with the holder, and the owner is responsible for calling release on it.
     */
    val mediaSession: MediaSession = MediaSession(context, "PlayerMediaSession")

    // Handler bound to the main looper.
    val handler: Handler = Handler(Looper.getMainLooper())
}
