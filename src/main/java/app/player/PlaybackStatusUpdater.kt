/*
 * Writes the playback flag, status text, position and duration through a writable, suspending
 * transaction on the settings dispatcher, and logs any exception instead of passing it on.
 */
package app.player

import android.util.Log
import app.db.iptv.PlaybackStateUpdater
import app.utils.AppHelpers

class PlaybackStatusUpdater(
    private val owner: PlayerViewModel,
    private val status: String?,
    private val playing: Boolean,
    private val positionMs: Long,
    private val durationMs: Long
) {
    suspend fun update() {
        try {
            AppHelpers.runInTransactionScope(
                dispatcher = owner.repository.seriesRepository.settings.dispatcher,
                readOnly = false,
                isSuspend = true,
                operation = PlaybackStateUpdater(playing, status, positionMs, durationMs)
            )
        } catch (e: Exception) {
            // Logged and not rethrown, so update() returns normally even when the write fails.
            Log.e("PlayerViewModel", "Playback status update failed", e)
        }
    }
}
