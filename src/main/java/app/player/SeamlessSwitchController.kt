package app.player

import android.os.Handler
import android.os.SystemClock
import android.util.Log
import com.google.common.collect.ImmutableList
import app.util.UrlUtil

/**
 * Switches the running player to another live stream without recreating it,
 * and funnels every "go to another stream" input through [applyTarget].
 */
class SeamlessSwitchController(
    val activity: LivePlayerScreen,
    val session: PlaybackSession,
    val timeoutHandler: Handler,
    timeoutRunnable: Runnable,
) {
    val timeoutRunnable: Runnable = timeoutRunnable

    fun switchToUrl(url: String) {
        // Sequence -1 skips the stale-request check below, so a direct URL switch always proceeds
        // unless the activity is releasing or stopped, or has no player.
        performSeamlessSwitch(-1L, url)
    }

    fun performSeamlessSwitch(sequence: Long, newUrl: String) {
        val activity = activity
        if (activity.isReleasing || activity.isStopped) return
        val player = activity.player ?: return
        // Only sequenced requests from applyTarget are checked. A sequence that no longer equals
        // session.switchSeq was overtaken by a later applyTarget call and is dropped before any
        // state changes.
        if (sequence != -1L) {
            val latest = session.switchSeq
            if (sequence != latest) {
                Log.w("SWITCH_DEBUG", "Dropping stale switch request: $sequence vs latest $latest")
                return
            }
        }
        // Cleared only after the stale check passes, so a dropped request leaves the pending flag
        // untouched.
        session.switchPending = false
        activity.liveOsd?.showZapBackdrop()
        val switchMetrics = activity.switchMetrics
        if (switchMetrics != null) {
            // Timing for this switch starts here, and the reported and fallback flags restart for
            // each switch.
            switchMetrics.startedAt = SystemClock.elapsedRealtime()
            switchMetrics.reported = false
            switchMetrics.fallbackUsed = false
        }
        
        Log.i("PlayerActivity", "Performing seamless switch to: ${UrlUtil.redact(newUrl)}")
        
        // Re-arm watchdog
        timeoutHandler.removeCallbacks(timeoutRunnable)
        // The old callback is removed first, so only one watchdog stays queued; its per-URL
        // timeout is also kept on the session.
        val timeoutMs = activity.computeSwitchTimeout(newUrl)
        session.timeoutMs = timeoutMs
        timeoutHandler.postDelayed(timeoutRunnable, timeoutMs)

        // Let the activity prepare for the swap before the player is touched.
        activity.prepareForSwitch()
        activity.releaseSurface()

        // Clear the playlist, then set the new stream as the only media item and prepare it.
        player.removeMediaItems(0, Int.MAX_VALUE)
        player.setMediaItems(ImmutableList.of(activity.buildMediaItem(newUrl)))
        player.prepare()

        // Restore the saved position, if any
        val position = session.positionMs
        // Only a positive saved position triggers a seek; 0 leaves the stream at its default
        // start.
        if (position > 0L) {
            player.seekTo(position)
        }

        // Auto-play the stream
        player.playWhenReady = true

        Log.d("SWITCH_DEBUG", "Seamless switch command sequence complete (Position: $position)")
    }

    /**
     * Single funnel for any "navigate to a new live stream" user input.
     * Cancels the pending dispatch, bumps the switch sequence, resets the
     * per-stream state, updates every field that names the current stream
     * (streamId/streamUrl/logoUrl/channel name and the action bar title),
     * updates the zap cursor and OSD, and hands the actual navigation to
     * performSeamlessSwitch.
     */
    fun applyTarget(target: StreamTarget) {
        val activity = activity
        // Cancel any pending dispatch for the old stream.
        activity.uiHandler.removeCallbacks(timeoutRunnable)
        // Bump switchSeq: switch requests carrying an older sequence are dropped.
        val sequence = ++session.switchSeq
        // Reset per-stream state so the new stream starts with a clean slate.
        session.stallCount = 0
        session.retryCount = 0
        session.errorCount = 0
        session.rebufferCount = 0

        // Update identity fields.
        session.streamId = target.streamId
        session.streamUrl = target.streamUrl
        session.logoUrl = target.logoUrl
        activity.setChannelName(target.name)

        // Show the channel name as the action bar title.
        (activity.activity() as? androidx.appcompat.app.AppCompatActivity)?.supportActionBar?.title = target.name

        // Zap cursor: channelId = EPG id (or streamId fallback).
        val resolvedChannelId = target.epgChannelId?.takeIf { it.isNotBlank() } ?: target.streamId
        // displayName gets the channel name. For the channel id, a null or blank EPG id (e.g.
        // "  ") falls back to streamId.
        session.displayName = target.name

        activity.zapState.selectChannel(
            channelId = resolvedChannelId,
            streamId = target.streamId,
        )
        // Update the channel number + favorite badges in the OSD panel and show it.
        activity.liveOsd?.apply {
            // The OSD number is 1-based: index 0 shows 1, and no current entry also shows 1.
            val current = activity.zapState.current.value
            showChannelNumber((current?.index ?: 0) + 1)
            updateFavorite(target.streamId, activity.zapState.favorites.value)
            showZapOsd()
        }

        // Navigate.
        performSeamlessSwitch(sequence, target.streamUrl)
    }
}
