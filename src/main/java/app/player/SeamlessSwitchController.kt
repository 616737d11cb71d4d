package app.player

import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.util.Pair
import app.dispatch.DispatchTask
import app.util.UrlUtil

/**
 * Switches the running player to another live stream without recreating it,
 * and funnels every "go to another stream" input through [applyTarget].
 */
internal class SeamlessSwitchController(
    val activity: PlayerActivity2,
    val session: PlaybackSession,
    val timeoutHandler: Handler,
    timeoutRunnable: SwitchTimeoutRunnable,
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
        activity.playerOverlay?.showZapBackdrop()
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

        val playerImpl = player as g2.b0_2
        playerImpl.P1()

        // Clear the playlist: remove every media item from index 0 to the end.
        val basePlayer = player as ai.o1_2
        val holders = playerImpl.E
        playerImpl.V1()
        val size = holders.size
        // Math.min(Int.MAX_VALUE, size) always equals size, so the range 0 until toIndex covers
        // every item. For example, size 3 gives toIndex 3 and indices 0..2.
        val toIndex = Math.min(Int.MAX_VALUE, size)
        // With an empty playlist no removal work or message is done, and the new item is set
        // directly.
        if (size > 0 && toIndex != 0) {
            val oldInfo = playerImpl.A0
            val oldIndex = playerImpl.r1(oldInfo)
            val oldPositionMs = playerImpl.j1(oldInfo)
            val oldTimeline = oldInfo.a
            val oldSize = holders.size
            playerImpl.X++
            playerImpl.E1(toIndex)
            val newTimeline = g2.e1_2(holders, playerImpl.b0)
            var periodPosition: Pair<*, *>
            // With both timelines non-empty, the old period position is kept when its uid is still
            // in the new timeline. Otherwise the window at newIndex is used, or index -1 with
            // -9223372036854775807L (Long.MIN_VALUE + 1) when newIndex is -1.
            if (!oldTimeline.p() && !newTimeline.p()) {
                periodPosition = oldTimeline.i(playerImpl.a_3 as w1.p0_2, playerImpl.D, oldIndex, z1.u_2.M(oldPositionMs))
                val periodUid = periodPosition.first
                if (newTimeline.b(periodUid) == -1) {
                    val newIndex = g2.i0_2.O(
                        playerImpl.a_3 as w1.p0_2, playerImpl.D, playerImpl.V, playerImpl.W,
                        periodUid, oldTimeline, newTimeline,
                    )
                    if (newIndex != -1) {
                        val window = playerImpl.a_3 as w1.p0_2
                        newTimeline.m(newIndex, window, 0L)
                        periodPosition = playerImpl.z1(newTimeline, newIndex, z1.u_2.W(window.l))
                    } else {
                        periodPosition = playerImpl.z1(newTimeline, -1, -9223372036854775807L)
                    }
                }
            } else {
                // Going from non-empty to empty passes index -1 and the same sentinel position.
                // Any other case carries over the old index and position.
                val emptied = !oldTimeline.p() && newTimeline.p()
                periodPosition = playerImpl.z1(
                    newTimeline,
                    if (!emptied) oldIndex else -1,
                    if (!emptied) oldPositionMs else -9223372036854775807L,
                )
            }
            val removedInfo = playerImpl.y1(oldInfo, newTimeline, periodPosition)
            val state = removedInfo.e
            val newInfo =
                if (state != 1 && state != 4 && toIndex > 0 && toIndex == oldSize && oldIndex >= removedInfo.a.o()) {
                    removedInfo.g(4)
                } else {
                    removedInfo
                }
            val internalPlayer = playerImpl.A
            val shuffleOrder = playerImpl.b0
            val playbackHandler = internalPlayer.y
            val message = z1.s_2.b()
            // The removal range 0 until toIndex and the shuffle order are sent through
            // internalPlayer's handler.
            message.a = playbackHandler.a.obtainMessage(20, 0, toIndex, shuffleOrder)
            message.b()
            playerImpl.T1(newInfo, 0, !newInfo.b.a.equals(playerImpl.A0.b.a), 4, playerImpl.o1(newInfo), -1, false)
        }

        // Set the new stream as the only media item and prepare it.
        playerImpl.H1(da.i0_2.v(activity.buildMediaItem(newUrl)))
        playerImpl.B1()

        // Restore the saved position, if any
        val position = session.positionMs
        // Only a positive saved position triggers a seek; 0 leaves the stream at its default
        // start.
        if (position > 0L) {
            basePlayer.T0(5, position)
        }

        // Auto-play the stream
        playerImpl.J1(true)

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
        val dispatchHolder = activity.dispatchHolder
        (dispatchHolder.handler as Handler).removeCallbacks(dispatchHolder.pendingTask as DispatchTask)
        // Clearing this after removing the callback means the old stream's dispatch cannot run
        // after the switch.
        dispatchHolder.pendingDispatch = null
        // Bump switchSeq: switch requests carrying an older sequence are dropped.
        val sequence = ++session.switchSeq
        // Reset per-stream state so the new stream starts with a clean slate.
        activity.playbackState.pending.clear()
        activity.playbackState.reset()
        activity.controlsState.reset()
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
        val actionBar = activity.toolbarController()
        if (actionBar != null) {
            val decorToolbar = actionBar.i as o.m2_2
            decorToolbar.g = true
            val toolbar = decorToolbar.a
            decorToolbar.h = target.name
            // The title reaches the toolbar only when bit 8 of decorToolbar.b is set; otherwise
            // the name is only stored in decorToolbar.h.
            if ((decorToolbar.b and 8) != 0) {
                toolbar.setTitle(target.name)
                if (decorToolbar.g) {
                    q0.n0_2.o(toolbar.rootView, target.name)
                }
            }
        }

        // Zap cursor: channelId = EPG id (or streamId fallback).
        val resolvedChannelId = target.epgChannelId?.takeIf { it.isNotBlank() } ?: target.streamId
        // displayName gets the resolved channel id, not target.name. A null or blank EPG id (e.g.
        // "  ") falls back to streamId.
        session.displayName = resolvedChannelId

        activity.zapState.selectChannel(
            channelId = resolvedChannelId,
            streamId = target.streamId,
        )
        // Update the channel number + favorite badges in the OSD panel and show it.
        activity.playerOverlay?.apply {
            // The OSD number is 1-based: index 0 shows 1, and no current entry also shows 1.
            val current = activity.zapState.current.a.j() as ZapEntry?
            showChannelNumber((current?.index ?: 0) + 1)
            updateFavorite(target.streamId, activity.zapState.favorites.a.j() as Set<String>)
            showZapOsd()
        } ?: run {
            // Without the OSD panel, fall back to the visibility setting.
            activity.applyVisibilityFor(activity.settingsStore.showOsd())
        }

        // Navigate.
        performSeamlessSwitch(sequence, target.streamUrl)
    }
}
