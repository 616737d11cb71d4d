package app.player

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.util.Log
import androidx.media3.common.Player
import androidx.media3.ui.DefaultTrackNameProvider
import app.player.tasks.PlayerTaskRunnable
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.player.stabilized.VodSeekOverlay
import java.util.Locale

/**
 * Drives the player's status text, time-remaining, track-label, and VOD seek bar UI,
 * plus transport focus helpers.
 */
class PlaybackOverlay(@JvmField val activity: PlayerHost, val session: PlaybackSession) {

    /**
     * While true, updateUi leaves the seek bar alone so scrubbing is not overwritten.
     */
    @JvmField var seeking = false
    /**
     * The last* fields hold the text last written, so a view is only touched when its text
     * changes.
     */
    var lastStatus: String? = null
    var lastRemaining: String? = null
    var lastAudio: String? = null
    var lastSubs: String? = null

    // Seek control (VOD); null when absent.
    @JvmField var seekOverlay: VodSeekOverlay? = null
    val uiHandler = Handler(Looper.getMainLooper())
    val updateRunnable = PlayerTaskRunnable(this, 25)

    /**
     * Move focus onto the visible pause button, else the visible play button,
     * else the rewind button.
     */
    fun focusTransportControl() {
        // Priority is pause, then play, then rewind. Rewind is chosen even if hidden, as only the
        // first two are checked for visibility.
        val playPause: View? = activity.requireView().findViewById<View?>(R.id.exo_pause)?.takeIf { it.visibility == View.VISIBLE }
            ?: activity.requireView().findViewById<View?>(R.id.exo_play)?.takeIf { it.visibility == View.VISIBLE }
        val target = playPause ?: activity.requireView().findViewById<View?>(R.id.exo_rew)
        target?.requestFocus()
        Log.d("PLAYER_SEEK_FOCUS", "focus transport target=" + target?.resources?.getResourceEntryName(target.id))
    }

    /**
     * Language label for the selected track of [trackType], or null when there
     * is no context or no such track is selected. Uppercases the locale-aware
     * language name.
     */
    fun getTrackLabel(player: Player, trackType: Int): String? {
        val ctx = activity.currentContext() ?: return null
        val groups = player.currentTracks.groups
        val activeGroup = groups.firstOrNull { it.type == trackType && it.isSelected } ?: return null
        // The first selected track in the group is used; no selected track returns null.
        val activeIndex = (0 until activeGroup.length).firstOrNull { activeGroup.isTrackSelected(it) } ?: return null
        val format = activeGroup.getTrackFormat(activeIndex)
        // Blank and "und" language codes count as missing and fall back to the label built from
        // the resources.
        val lang = format.language?.takeIf { !it.isBlank() && it != "und" }
        val display = lang?.let { Locale(it).getDisplayLanguage(Locale.getDefault()) }
            ?: DefaultTrackNameProvider(ctx.resources).getTrackName(format)
        return display.uppercase(Locale.getDefault())
    }

    /**
     * Dim the status row and switch the seek control's focused visual while the
     * transport buttons own focus, restoring both on leave.
     */
    fun setControlsFocused(focused: Boolean) {
        seekOverlay?.setFocusedVisual(focused)
        // Alpha 0 hides the status row while the transport controls have focus; 1 brings it back.
        activity.requireView().findViewById<View?>(R.id.layout_status_row)
            ?.animate()?.alpha(if (focused) 0f else 1f)?.setDuration(200)?.start()
    }

    fun updateUi() {
        val player = activity.player ?: return
        val ctx = activity.currentContext()
        val playerObj = player

        if (ctx != null) {
            // Playback status: "Now playing" when playing, "Paused" otherwise.
            val statusText =
                if (playerObj.playWhenReady && playerObj.playbackState != Player.STATE_ENDED) ctx.getString(R.string.ui_now_playing_2)
                else ctx.getString(R.string.c_status_paused)
            if (statusText != lastStatus) {
                lastStatus = statusText
                activity.requireView().findViewById<TextView>(R.id.tv_player_status)?.text = statusText
            }

            // Time remaining (position recomputed each tick)
            val duration = playerObj.duration
            val remainingText =
                if (duration > 0) {
                    val remaining = duration - playerObj.currentPosition
                    // The clamp keeps the remaining time at 0 once position passes duration. A
                    // duration of 0 or less blanks the text.
                    val clamped = if (remaining < 0L) 0L else remaining
                    ctx.getString(R.string.f_time_remaining, formatTime(clamped))
                } else ""
            if (remainingText != lastRemaining) {
                lastRemaining = remainingText
                activity.requireView().findViewById<TextView>(R.id.tv_player_remaining)?.text = remainingText
            }

            // Track labels + accent
            val audioLabel = getTrackLabel(playerObj, /* C.TRACK_TYPE_AUDIO */ 1) ?: ctx.getString(R.string.ui_audio)
            if (audioLabel != lastAudio) {
                lastAudio = audioLabel
                activity.requireView().findViewById<TextView>(R.id.tv_audio_label)?.text = audioLabel
            }
            val subLabel = getTrackLabel(playerObj, /* C.TRACK_TYPE_TEXT */ 3)
            val subText = subLabel ?: ctx.getString(R.string.c_subs_off)
            if (subText != lastSubs) {
                lastSubs = subText
                activity.requireView().findViewById<TextView>(R.id.tv_subs_label)?.apply {
                    text = subText
                    // The colour shows whether a subtitle track is selected, not just what text is
                    // shown.
                    setTextColor(ctx.getColor(if (subLabel != null) R.color.neon_cyan else R.color.stremio_text_faint))
                }
            }
        }

        // Seek bar — skip while the user is scrubbing. No-op when the seek
        // control is absent.
        if (!seeking) {
            val duration2 = playerObj.duration
            // The duration guard avoids dividing by zero. For example, position 30000 of 120000
            // gives progress 0.25.
            if (duration2 > 0) {
                seekOverlay?.setProgress((playerObj.currentPosition.toFloat() / duration2))
                seekOverlay?.setBuffered(playerObj.bufferedPosition.toFloat() / duration2)
                seekOverlay?.setBubbleText(formatTime(playerObj.currentPosition))
            } else {
                seekOverlay?.setProgress(0f)
                seekOverlay?.setBuffered(0f)
                seekOverlay?.setBubbleText(null)
            }
        }
        }

    /** Format time in milliseconds to H:MM:SS or M:SS */
    companion object {
        @JvmStatic
        fun updateUi(overlay: PlaybackOverlay) = overlay.updateUi()

        @JvmStatic
        fun linkFocus(overlay: PlaybackOverlay, viewId: Int, nextLeftId: Int, nextRightId: Int) = overlay.linkFocus(viewId, nextLeftId, nextRightId)

        @JvmStatic
        fun formatTime(ms: Long): String {
            // Integer division drops the milliseconds. For example, 3725000 ms is 3725 s, which
            // gives "1:02:05", and 65000 ms gives "1:05".
            val totalSeconds = ms / 1000
            val hours = totalSeconds / 3600
            val minutes = (totalSeconds % 3600) / 60
            val seconds = totalSeconds % 60
            return if (hours > 0) {
                String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
            } else {
                String.format(Locale.US, "%d:%02d", minutes, seconds)
            }
        }
    }

    /** Forgets the texts last written, so a new player's first update writes them all. */
    fun reset() {
        lastStatus = null
        lastRemaining = null
        lastAudio = null
        lastSubs = null
    }

    /** Down from the time bar: the transport row takes focus. */
    fun moveFocusDown() = focusTransportControl()

    /** Wire an explicit focus traversal link on a player control view. */
    fun linkFocus(viewId: Int, nextLeftId: Int, nextRightId: Int) {
        activity.requireView().findViewById<View?>(viewId)?.apply {
            nextFocusLeftId = nextLeftId
            nextFocusRightId = nextRightId
        }
    }
}
