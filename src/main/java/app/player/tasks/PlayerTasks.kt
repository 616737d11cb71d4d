/*
 * Drives the player's periodic work from one Runnable type. run branches on taskId, does one tick
 * of that job, then reposts the same instance on the job's own handler, so each loop lasts until
 * it is removed from that handler. The stall branch keeps its memory between ticks in the guard's
 * activity (stallProbeState, audioState) and in the playback session. A stalled position escalates
 * to a playback failure. Frozen video escalates to a stream reload, a player rebuild without
 * tunneling, or a failure.
 */
package app.player.tasks

import android.app.ActivityManager
import android.os.SystemClock
import android.util.Log
import app.player.AudioWedgeGuard
import app.player.NextEpisodeController
import app.player.PlaybackPoller
import app.player.PlaybackSource
import events.PlaybackFailure
import com.debridxtream.tv.R
import player.ProbeState
import app.player.PlaybackOverlay
import app.player.PlayerHost
import com.renvalor.debridxtreamiptv.data.model.ContentType

/**
 * The player's repeating tasks, chosen by taskId (the app roles of the multi-role
 * PlayerTaskRunnable.kt, whose library copies stay in that file): 20 saves the progress every
 * 30 s, 23 checks for the next-episode prompt every second, 24 is the stall and frozen-video
 * watchdog every 3 s, 25 refreshes the transport overlay every 500 ms. target must be of the type its branch casts it to.
 */
class PlayerTaskRunnable(@JvmField val target: Any, @JvmField val taskId: Int) : Runnable {

    override fun run() {
        when (taskId) {
            20 -> with(target as PlayerHost) {
                player?.let {
                    // Saves only while actually playing and not live; the repost below still
                    // happens when the player is null or paused.
                    if (it.isPlaying && streamItem.contentType != ContentType.LIVE_TV) progressSaver().save()
                }
                progressHandler.postDelayed(this@PlayerTaskRunnable, 30_000)
            }
            23 -> with(target as NextEpisodeController) { maybeShowNextEpisode(); handler.postDelayed(this@PlayerTaskRunnable, 1000) }
            25 -> with(target as PlaybackOverlay) { PlaybackOverlay.updateUi(this); uiHandler.postDelayed(this@PlayerTaskRunnable, 500) }
            // This task reposts itself at the end of checkPlaybackStall rather than here.
            24 -> checkPlaybackStall()
        }
    }

    // Watches playback progress and rendered frames, escalating stalls and frozen video.
    private fun checkPlaybackStall() = with(target as AudioWedgeGuard) {
        activity.apply {
            requireContext()
            // With no player the tick does nothing, but the watchdog still reposts itself at the
            // end.
            val exo = player ?: return@apply
            val now = SystemClock.elapsedRealtime()
            // Low-RAM devices get the longer timeout and, for non-debrid sessions, fewer strikes.
            val isConstrained = requireContext().getSystemService(ActivityManager::class.java)?.isLowRamDevice == true

            val timeout = if (isConstrained) 15000L else 12000L
            // Worked: a debrid session with extendedTolerance on a normal device needs 4 strikes
            // of 12 s, about 48 s of unchanged position, before STALLED. A non-debrid live stream
            // on a low-RAM device needs 2 strikes of 15 s.
            val requiredStrikes = when {
                session.source != PlaybackSource.DEBRID -> if (session.contentType == ContentType.LIVE_TV || isConstrained) 2 else 3
                session.extendedTolerance && !isConstrained -> 4
                else -> 3
            }

            val engine = exo
            val position = engine.currentPosition

            // Strikes only count while the player wants to play and is in STATE_READY (3); any
            // other state resets the baseline below, so buffering or a pause never adds strikes.
            val currentState = if (engine.playWhenReady && engine.playbackState == 3) {
                when {
                    // Any change of position clears the strikes, and only this case goes on to the
                    // frame check.
                    position != stallProbeState.riseMillis -> {
                        stallProbeState.riseMillis = position
                        stallProbeState.setMillis = now
                        stallProbeState.state = 0
                        ProbeState.PROGRESSING
                    }
                    // A position stuck at 0 never strikes. Each strike restarts the clock, so the
                    // next one needs another full timeout, and reaching requiredStrikes resets the
                    // count for the next round.
                    position > 0 && now - stallProbeState.setMillis >= timeout -> {
                        stallProbeState.state++
                        stallProbeState.setMillis = now
                        if (stallProbeState.state >= requiredStrikes) {
                            stallProbeState.state = 0
                            ProbeState.STALLED
                        } else ProbeState.WARNING
                    }
                    else -> ProbeState.IDLE
                }
            } else {
                stallProbeState.riseMillis = position
                stallProbeState.setMillis = now
                stallProbeState.state = 0
                ProbeState.IDLE
            }

            when (currentState) {
                ProbeState.WARNING -> {
                    requireContext()
                    val params = buildParams()
                    params += mapOf(
                        "positionMs" to position,
                        "stallThresholdMs" to timeout,
                        "stallStrikeCount" to stallProbeState.state,
                        "requiredStrikes" to requiredStrikes
                    )
                }
                ProbeState.STALLED -> {
                    // The stall becomes a playback failure only when detectAudioWedge returns
                    // false.
                    if (!detectAudioWedge(exo, position)) {
                        requireContext()
                        val params = buildParams()
                        params += mapOf(
                            "positionMs" to position,
                            "stallThresholdMs" to timeout
                        )
                        errorController().onPlayerError(PlaybackFailure())
                    }
                }
                ProbeState.PROGRESSING -> {
                    if (engine.videoFormat == null) {
                        // Audio-only playback clears the frame baseline, so the next video format
                        // starts counting fresh.
                        this@with.audioState.frameCount = -1
                    } else {
                            val pd = engine.videoDecoderCounters
                        if (pd != null) {
                            // The counters are synced before reading, so the rendered count
                            // matches the decoder's latest output.
                            pd.ensureUpdated()
                            val e = pd.renderedOutputBufferCount
                            val freezeThreshold = if (session.contentType == ContentType.LIVE_TV) 4000L else 8000L
                            val audioState = this@with.audioState
                            // Video counts as frozen when the rendered-frame count has not changed
                            // for the threshold while the position keeps moving. The first
                            // unchanged reading after a reset only starts the clock.
                            val framesFrozen = if (e != audioState.frameCount) {
                                audioState.frameCount = e
                                audioState.changedAt = now
                                false
                            } else {
                                if (audioState.changedAt == 0L) {
                                    audioState.changedAt = now
                                    false
                                } else {
                                    now - audioState.changedAt >= freezeThreshold
                                }
                            }
                            if (framesFrozen) {
                                // Setting -1 makes the next tick's count differ, so detection
                                // starts over after each escalation.
                                audioState.changedAt = now
                                audioState.frameCount = -1
                                requireContext()
                                val params = buildParams()
                                params += mapOf(
                                    "positionMs" to engine.currentPosition,
                                    "renderedFrames" to e,
                                    "tunnelingDisabledRetry" to !session.tunnelingDisabled
                                )
                                val freezeSession = session
                                if (freezeSession.contentType == ContentType.LIVE_TV) {
                                    val activityRef = this
                                    val sameChannel = freezeSession.streamUrl == freezeSession.lastRecoveredUrl
                                    val cooldownExpired = (now - freezeSession.lastRecoveryAt) > 60_000L

                                    // Attempts are counted per channel and per window: a new URL,
                                    // or more than 60 s since the last recovery, starts again at
                                    // zero. E.g. a third freeze on the same URL within 60 s falls
                                    // through to the error.
                                    if (!sameChannel || cooldownExpired) {
                                        freezeSession.recoveryAttempts = 0
                                        freezeSession.lastRecoveredUrl = freezeSession.streamUrl
                                    }

                                    if (freezeSession.recoveryAttempts < 2 && activityRef.canRetry()) {
                                        freezeSession.recoveryAttempts++
                                        freezeSession.lastRecoveryAt = now
                                        Log.i("PlayerActivity", "Live video frozen (rendered=$e) — re-preparing stream, attempt ${freezeSession.recoveryAttempts}/2")
                                        // A reload needs a stream URL; with none, the attempt is
                                        // still counted.
                                        freezeSession.streamUrl?.let { s ->
                                            activityRef.sourceLoader().reload(-1L, s)
                                        }
                                    } else {
                                        activityRef.errorController().onPlayerError(PlaybackFailure())
                                    }
                                } else {
                                    val freshActivity = this
                                    // One rebuild per session: the first freeze turns tunneling
                                    // off, keeps the position if it is past 1 s, releases the
                                    // player and schedules PlaybackPoller in 250 ms. A later
                                    // freeze reports a failure.
                                    if (!freezeSession.tunnelingDisabled) {
                                        freezeSession.tunnelingDisabled = true
                                        Log.w("PlayerActivity", "Video frozen while audio playing — reinitializing without tunneling")
                                        freshActivity.showMessage(freshActivity.getString(R.string.c_recovering_video))
                                        if (freezeSession.contentType != ContentType.LIVE_TV) {
                                            val pos = engine.currentPosition
                                            if (pos > 1000) freezeSession.resumePositionMs = engine.currentPosition
                                        }
                                        freshActivity.player?.release()
                                        // With player null, tasks 20 and 24 skip their player work
                                        // until a new player is set.
                                        freshActivity.player = null
                                        freshActivity.uiHandler.postDelayed(PlaybackPoller(this@with, 1), 250)
                                    } else {
                                        freshActivity.errorController().onPlayerError(PlaybackFailure())
                                    }
                                }
                            }
                        }
                    }
                }
                ProbeState.IDLE -> {}
            }
        }
        // This sits outside apply, so the 3 s repost runs even when the tick returned early.
        mainHandler.postDelayed(this@PlayerTaskRunnable, 3000)

    }
}
