package events

import androidx.media3.common.PlaybackException

/** A stall or frozen picture the player's watchdog reports to the error recovery as a playback error (a timeout). */
class PlaybackFailure : PlaybackException("Playback stalled", null, ERROR_CODE_TIMEOUT)
