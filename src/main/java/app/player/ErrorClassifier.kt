package app.player

import androidx.media3.common.PlaybackException

/** Sorts player errors for the recovery: the audio output's failures apart from the stream's. */
object ErrorClassifier {
    /** The audio track could not be opened or written (the device's audio route, not the stream). */
    @JvmStatic
    fun isAudioSinkFailure(error: PlaybackException): Boolean =
        error.errorCode == PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED ||
            error.errorCode == PlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED
}
