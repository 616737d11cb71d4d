/*
 * Two unrelated callbacks share one Function1. Mode 0 reacts to the audio-wedge probe result for
 * an escape ExoPlayer, and mode 1 runs an EPG query on a SQLite connection and maps its rows to
 * EpgEntity. The two public constructors fix the mode and pack their arguments into the shared
 * subject, payload, timeMs and number fields. invoke casts these back according to the mode. The
 * input must match the mode, a Boolean for mode 0 or a SQLiteConnection for mode 1; any other type
 * throws ClassCastException.
 */
package app.player

import android.util.Log
import androidx.media3.exoplayer.ExoPlayer
import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import events.PlaybackFailure
import java.util.ArrayList

// Mode 0 handles the audio-wedge probe result; mode 1 runs the EPG query.
class PlayerEpgTask private constructor(
    private val mode: Int,
    private val subject: Any,
    private val payload: Any,
    private val timeMs: Long,
    private val number: Int,
) : Function1<Any, Any> {

    constructor(audioGuard: AudioWedgeGuard, escapePlayer: ExoPlayer, failedProbeAtMs: Long, sessionId: Int) :
        this(0, audioGuard, escapePlayer, failedProbeAtMs, sessionId)

    /**
     * The arguments are reordered so that boundNow lands in timeMs and boundCount in number.
     */
    constructor(sql: String, channelIds: List<String>, boundCount: Int, boundNow: Long) :
        this(1, sql, channelIds, boundNow, boundCount)

    override fun invoke(input: Any): Any {
        if (mode == 0) {
            val escapePlayer = payload as ExoPlayer
            val sessionId = input as Boolean
            val outer = subject as AudioWedgeGuard
            // Cleared before the staleness check, so it resets even when the result is dropped.
            outer.upmixEngaged = false
            val outer2 = outer.activity
            // A result for a player the activity has already replaced is ignored.
            if (outer2.player !== escapePlayer) return Unit
            // If the input is true and shouldRunProbe agrees, the escape is released and the
            // player rebuilt. If the input is true but shouldRunProbe refuses, a PlaybackFailure
            // goes to the error controller. If the input is false, the player is dropped and an
            // error is shown.
            if (sessionId && PlaybackHelper.shouldRunProbe()) {
                Log.w("PlayerActivity", "READY-stall ON the 5.1 escape route — primary mixer consuming again, releasing the escape and rebuilding")
                outer.logAudioEvent(number, "audio_wedge_escape_released", timeMs)
                outer.releasePlayer(timeMs)
            } else if (sessionId) {
                outer.logAudioEvent(number, "audio_wedge_flip_refused", timeMs)
                outer2.errorController().onPlayerError(PlaybackFailure())
            } else {
                Log.w("PlayerActivity", "READY-stall ON the 5.1 escape route and the primary mixer is not consuming either — both HDMI routes wedged")
                outer.logAudioEvent(number, "audio_wedge_both_routes", timeMs)
                outer2.player?.release()
                // Nulling the reference means a later probe result for this player fails the
                // identity check above.
                outer2.player = null
                outer2.showError(outer2.getString(R.string.c_audio_route_wedged), false)
            }
            return Unit
        }

        @Suppress("UNCHECKED_CAST")
        val channelIds = payload as List<String>
        val boundCount = number
        val boundNow = timeMs
        val sql = subject as String
        val conn = input as SQLiteConnection
        val stmt = conn.prepare(sql)
        try {
            // SQLite parameter indices are 1-based, so the ids fill slots 1 through the number of
            // ids.
            var i = 1
            for (id in channelIds) {
                stmt.bindText(i, id)
                i++
            }
            // boundCount must equal the number of ids. For example, with 3 ids, slots 1–3 hold the
            // ids and slots 4 and 5 both hold boundNow.
            stmt.bindLong(boundCount + 1, boundNow)
            stmt.bindLong(boundCount + 2, boundNow)
            // Each lookup throws if the query lacks that column, before any row is read.
            val colIdx_id = getColumnIndexOrThrow(stmt, "id")
            val colIdx_channelId = getColumnIndexOrThrow(stmt, "channelId")
            val colIdx_start = getColumnIndexOrThrow(stmt, "start")
            val colIdx_stop = getColumnIndexOrThrow(stmt, "stop")
            val colIdx_title = getColumnIndexOrThrow(stmt, "title")
            val colIdx_description = getColumnIndexOrThrow(stmt, "description")
            val colIdx_category = getColumnIndexOrThrow(stmt, "category")
            val colIdx_cachedAt = getColumnIndexOrThrow(stmt, "cachedAt")
            val tmpResult_channelDao = ArrayList<EpgEntity>()
            while (stmt.step()) {
                // Title, description and category map SQL NULL to null; the other columns are read
                // directly.
                tmpResult_channelDao.add(
                    EpgEntity(
                        stmt.getLong(colIdx_id),
                        stmt.getText(colIdx_channelId),
                        stmt.getLong(colIdx_start),
                        stmt.getLong(colIdx_stop),
                        (if (stmt.isNull(colIdx_title)) null else stmt.getText(colIdx_title)),
                        (if (stmt.isNull(colIdx_description)) null else stmt.getText(colIdx_description)),
                        (if (stmt.isNull(colIdx_category)) null else stmt.getText(colIdx_category)),
                        stmt.getLong(colIdx_cachedAt),
                    )
                )
            }
            // An empty list is returned when no rows match.
            return tmpResult_channelDao
        } finally {
            // Runs even if binding, a lookup or a row read throws, so the statement is always
            // closed.
            stmt.close()
        }
    }
}
