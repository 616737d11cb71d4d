/*
 * Reacts to Media3 player events for one playback session and keeps the shared PlaybackSession,
 * the host's handler timers and the stall and network stores in step with them. A buffering event
 * starts a timeout and stall timers. A ready event closes those timers, rates the network, matches
 * the display mode to the video frame rate, resets the recovery counters and may report watch
 * progress. An ended event chooses between reconnecting, resuming, advancing to the next episode
 * and finishing. Track events save the stream's audio languages, restore remembered track indices
 * once, and may pick a default audio track; errors record the HTTP status code and are passed to
 * the error controller.
 */
package app.player

import android.os.SystemClock
import android.util.Log
import android.view.Display
import android.view.View
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.Tracks
import androidx.media3.datasource.HttpDataSource
import app.history.WatchHistory
import app.keys.KeyUtils
import app.network.NetworkQuality
import app.tracks.TrackPreferences
import app.ui.PlayerUi
import com.renvalor.debridxtreamiptv.data.model.ContentType
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Player listener that reacts to playback state, track and error events of [PlayerActivity].
 */
class PlaybackEventListener(
    val activity: PlayerHost,
    val session: PlaybackSession,
    val autoSelectTracks: Boolean
) : Player.Listener {

    /**
     * Set on the first rendered frame so that setPlaybackStarted(true) runs only once for this
     * listener; nothing here resets it.
     */
    var playbackStarted = false
    /**
     * Becomes true only after a non-empty language list has been saved, so later track changes
     * keep retrying while no usable language codes are found.
     */
    var trackSelectionDone = false

    /**
     * Debounce: removing the pending report before posting it again means a burst of parameter
     * changes yields one run of reportRunnable, 1500 ms after the last change. onTracksChanged
     * posts the same runnable, so changes from both listeners collapse into that single run.
     */
    override fun onTrackSelectionParametersChanged(parameters: TrackSelectionParameters) {
        val handler = activity.handler
        val reportRunnable = activity.reportRunnable
        handler.removeCallbacks(reportRunnable)
        handler.postDelayed(reportRunnable, 1500L)
    }

    /**
     * Records a watch-history entry only when every gate passes: a playable title, a rendered
     * first frame, a movie or series/episode type, a duration at or above the type's threshold,
     * and a non-null key. It is called from both the ready state and the first-frame callback, so
     * the key check stops it from recording twice.
     */
    fun reportProgressIfDue() {
        val state = activity.activeSession
        val title = state.title ?: return
        if (!activity.isPlayable(title)) return
        if (!state.hasRenderedFirstFrame) return

        // A 25-minute episode (1,500,000 ms) clears the 300,000 ms series threshold, but a
        // 25-minute movie fails the 1,800,000 ms movie threshold. Any other content type returns
        // without recording.
        val threshold = when (state.contentType) {
            ContentType.MOVIE -> 1800000L
            ContentType.SERIES, ContentType.EPISODE -> 300000L
            else -> return
        }

        val player = activity.player
        // If the duration is still unknown, Media3 reports C.TIME_UNSET, a negative value, which
        // fails the threshold check below.
        val duration = if (player != null) player.duration else 0L
        if (duration < threshold) return

        val key = activity.resolveKey(title) ?: return
        val holder = activity.logoRequest
        if (holder.third == key) return // Already reported
        // The key is stored before the record call, so a second call with the same key returns at
        // the check above.
        holder.third = key

        WatchHistory.record(
            WatchHistory.buildEntry(
                state.episodeHistoryKey ?: state.seriesHistoryKey,
                state.seriesId,
                state.seasonNumber,
                state.episodeNumber,
                title
            ),
            100, 20
        )
    }

    /**
     * z is playWhenReady. For live TV, resuming more than 30 s behind the live edge jumps back to
     * the default position: an offset of 45,000 ms seeks, while 20,000 ms keeps playing. For other
     * content types only the playing state of the UI is updated.
     */
    override fun onPlayWhenReadyChanged(z: Boolean, i1: Int) {
        if (session.contentType == ContentType.LIVE_TV) {
            if (z) {
                val current = activity.player
                if (current != null) {
                    if (current.isCurrentMediaItemLive) {
                        val liveOffset = current.currentLiveOffset

                        if (liveOffset != C.TIME_UNSET && liveOffset > 30_000L) {
                            Log.i("PlayerActivity", "Resuming ${liveOffset}ms behind live — snapping to live edge")
                            current.seekToDefaultPosition()
                        }
                    }
                }
            }
        } else {
            PlayerUi.applyPlayingState(activity.getPlayerView(), z, activity.playingStateHandler)
        }
    }

    /**
     * i1 follows Player's state constants: 1 is idle, 2 buffering, 3 ready and 4 ended.
     */
    override fun onPlaybackStateChanged(i1: Int) {
        activity.requireContext()

        // Telemetry parameters for the state change
        val map = PlayerHost.telemetryParams(activity, session.title, 10)
        map + mapOf(
            "playerState" to when (i1) {
                1 -> "IDLE"
                2 -> "BUFFERING"
                3 -> "READY"
                4 -> "ENDED"
                else -> "UNKNOWN"
            },
            "positionMs" to (activity.player?.currentPosition ?: 0L),
            "durationMs" to (activity.player?.duration ?: 0L)
        )
        when (i1) {
            // The buffer timeout is removed before it is posted again, so only one bufferRunnable
            // is pending, and it fires after session.bufferTimeoutMs unless ready, idle, ended or
            // an error cancels it.
            2 -> {
                activity.handler.removeCallbacks(activity.bufferRunnable)
                activity.handler.postDelayed(activity.bufferRunnable, session.bufferTimeoutMs)
                activity.onBufferingStarted()
                // Start buffering timer
                if (session.bufferingStartedAt == 0L) session.bufferingStartedAt = SystemClock.elapsedRealtime()

                // Start stall timer
                val monitor = activity.stallMonitor()
                // Repeated buffering events keep the earliest start time. The ready branch reads
                // this value and sets it back to zero.
                if (monitor.stallStartedAt == 0L) {
                    monitor.stallStartedAt = monitor.clock().toLong()
                }
            }
            3 -> {
                // Network quality is only re-rated after a buffering period, because the ready
                // branch clears bufferingStartedAt further down.
                if (session.bufferingStartedAt != 0L) {
                    val hintStore = activity.networkHintStore()
                    val bwMeter = activity.bandwidthMeter
                    val recent = bwMeter?.let {
                        // The meter is read while holding its monitor. A null meter, or an
                        // estimate of zero, skips the rating.
                        synchronized(it) { it.bitrateEstimate }
                    }
                    val settings = hintStore.settings
                    if (recent != null && recent > 0L) {
                        val now = SystemClock.elapsedRealtime()
                        val lastCheck = hintStore.lastQualityCheckAt
                        // The rating is updated at most once every 60 s; a first check (lastCheck
                        // == 0) always passes.
                        if (lastCheck == 0L || now - lastCheck >= 60_000L) {
                            hintStore.lastQualityCheckAt = now
                            // The bitrate estimate is in bits per second. For example, 12,000,000
                            // gives 12.0 Mbps and rates MODERATE, 25 Mbps rates FAST, and exactly
                            // 20 Mbps still rates MODERATE.
                            val mbps = recent / 1E06
                            val quality = when {
                                mbps > 20.0 -> NetworkQuality.FAST
                                mbps > 5.0 -> NetworkQuality.MODERATE
                                else -> NetworkQuality.SLOW
                            }
                            val stored = settings.prefs.getString("network_quality", "MODERATE")
                            // The preference is written only when the rating changes; a missing
                            // stored value counts as MODERATE.
                            if (quality.name != (stored ?: "MODERATE")) {
                                settings.prefs.edit().putString("network_quality", quality.name).apply()
                                Log.i(
                                    "PlayerActivity",
                                    "Session network quality updated to ${quality.name} (~${"%.1f".format(Locale.US, mbps)} Mbps)"
                                )
                            }
                        }
                    }
                }

                // Record stalls of 700 ms or more and drop those older than a minute.
                val monitor = activity.stallMonitor()
                val reconnectRunnable = activity.reconnectRunnable
                val handler = activity.handler
                val stallTimes = monitor.stallTimes
                val clock = monitor.clock
                // Reading the start time and zeroing it at once means each stall is measured only
                // once. For example, a start at 10,000 and a clock of 10,900 gives a duration of
                // 900 ms, which is recorded; 600 ms would be ignored.
                val t0 = monitor.stallStartedAt
                monitor.stallStartedAt = 0L
                if (t0 != 0L) {
                    val dur = clock().toLong() - t0
                    if (dur >= 700L) {
                        stallTimes.addLast(clock())
                        monitor.longestStallMs = maxOf(monitor.longestStallMs, dur)
                        val cutoff = clock().toLong() - 60_000L
                        // Entries older than 60 s are pruned from the front only when a new stall
                        // is added. longestStallMs is cleared only when the list ends up empty,
                        // and notifyChanged fires only after a stall is recorded.
                        while (stallTimes.isNotEmpty() && stallTimes.first().toLong() < cutoff) {
                            stallTimes.removeFirst()
                        }
                        if (stallTimes.isEmpty()) monitor.longestStallMs = 0L
                        monitor.notifyChanged()
                    }
                }

                // Playback has progressed; clear the resume position
                if (!session.awaitingResolve && (activity.player?.currentPosition ?: 0L) > 1000L) {
                    session.resumePositionMs = 0L
                }

                // Match the display refresh rate to the video frame rate once per VOD session
                activity.activeSession.let { state ->
                    if (!state.frameRateMatched && state.contentType != ContentType.LIVE_TV) {
                        val current = activity.player
                        if (current != null) {
                            val format = current.videoFormat
                            if (format != null) {
                                val fps = format.frameRate
                                if (!(fps <= 0f)) {
                                    // The flag is set before the attempt, so a failed or skipped
                                    // switch is not retried in this session. Frame rates of zero
                                    // or less, such as Format.NO_VALUE, are not attempted.
                                    state.frameRateMatched = true
                                    try {
                                        val display = activity.requireActivity().window.decorView.display
                                        if (display != null) {
                                            val mode = display.mode
                                            // Only modes with the current physical resolution are
                                            // considered, so matching changes the refresh rate and
                                            // never the resolution.
                                            val sameResolution = display.supportedModes.filter {
                                                it.physicalWidth == mode.physicalWidth &&
                                                    it.physicalHeight == mode.physicalHeight
                                            }
                                            // The chosen mode has the smallest mismatch with the
                                            // frame rate; ties go to the higher refresh rate.
                                            val best = sameResolution.minWithOrNull(
                                                compareBy<Display.Mode> { FrameRateMatcher.mismatch(fps, it.refreshRate) }
                                                    .thenByDescending { it.refreshRate }
                                            )
                                            if (best != null && best.modeId != mode.modeId) {
                                                val currentMismatch = FrameRateMatcher.mismatch(fps, mode.refreshRate)
                                                val bestMismatch = FrameRateMatcher.mismatch(fps, best.refreshRate)
                                                // The mode switches only when the current mismatch
                                                // is at least 0.01 and the best mode's mismatch is
                                                // strictly lower.
                                                if (!(currentMismatch < 0.01f) && !(bestMismatch >= currentMismatch)) {
                                                    Log.i(
                                                        "PlayerActivity",
                                                        "Frame-rate match: ${fps}fps -> ${best.refreshRate}Hz (mode ${best.modeId})"
                                                    )
                                                    val window = activity.requireActivity().window
                                                    val attributes = activity.requireActivity().window.attributes
                                                    attributes.preferredDisplayModeId = best.modeId
                                                    // Assigning the modified attributes back through
                                                    // Window.setAttributes is what applies the preferred
                                                    // display mode.
                                                    window.attributes = attributes
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        Log.w("PlayerActivity", "Frame-rate matching failed", e)
                                    }
                                }
                            }
                        }
                    }
                }

                // Start the reconnect watchdog for VOD until the first frame renders.
                if (session.contentType != ContentType.LIVE_TV && !session.hasRenderedFirstFrame && !session.watchdogDisabled) {
                    // Watchdog: if no frame renders within 5 s of becoming ready,
                    // reconnectRunnable runs. onRenderedFirstFrame removes it.
                    handler.removeCallbacks(reconnectRunnable)
                    handler.postDelayed(reconnectRunnable, 5000L)
                }

                // Reaching ready ends the buffering timeout and zeroes every retry counter, so
                // each later failure starts with a full recovery budget.
                handler.removeCallbacks(activity.bufferRunnable)
                activity.bannerController.reconnected()
                session.recoveryAttempts = 0
                session.lastRetryPositionMs = -1L
                session.bufferRetries = 0
                session.decoderRetries = 0

                activity.networkHintStore().failureWindow.clear()
                activity.networkHintStore().refresh()

                activity.recoveryGuard.reset()
                session.bufferingStartedAt = 0L

                // Only the first two slots are cleared; the third keeps the last reported key,
                // which reportProgressIfDue uses to avoid duplicates.
                val holder = activity.logoRequest
                holder.first = null
                holder.second = null
                reportProgressIfDue()

                if (session.contentType != ContentType.LIVE_TV) {
                    val view = activity.getPlayerView()
                    val player = activity.player
                    PlayerUi.applyPlayingState(
                        view,
                        player != null && player.playWhenReady, activity.playingStateHandler
                    )
                    // For non-live content, the overlay is unlocked and the controller is hidden
                    // once playback is ready.
                    session.overlayLocked = false
                    activity.getPlayerView().hideController()
                }
            }
            // Idle and ended both cancel the buffer timeout and clear the buffering start, but
            // only ended goes on.
            1, 4 -> { // STATE_IDLE / STATE_ENDED
                activity.handler.removeCallbacks(activity.bufferRunnable)
                session.bufferingStartedAt = 0L
                if (i1 != 4) return
                val now = SystemClock.elapsedRealtime()

                // Reset the resume counter if the last resume was more than 30 s ago.
                if (now - activity.lastResumeAt > 30_000L) {
                    session.resumeAttempts = 0
                }

                val canResume = session.resumeAttempts < 3

                if (session.contentType == ContentType.LIVE_TV) {
                    // Live streams reconnect after 1500 ms. The attempt is counted even when the
                    // title is null and nothing is reloaded. When no attempt is left or
                    // reconnecting is not possible, a synthetic error goes to the error controller
                    // instead.
                    if (canResume && activity.canReconnect()) {
                        val attempt = ++session.resumeAttempts
                        activity.lastResumeAt = now
                        Log.i("PlayerActivity", "Live stream ended unexpectedly — reconnecting ($attempt/3)")
                        val screenId = session.title
                        activity.retryHandler.postDelayed({
                            screenId?.let { activity.sourceLoader().reload(-1L, it) }
                        }, 1500L)
                        return
                    }
                    activity.errorController().onPlayerError(PlaybackException("Live stream ended", null, PlaybackException.ERROR_CODE_UNSPECIFIED))
                    return
                }

                // VOD / EPISODE: resume when the stream ended 15 s or more before its duration.
                val epDurMs = activity.player?.duration ?: 0L
                val posMs = activity.player?.currentPosition ?: 0L
                // With a duration of 3,600,000 ms the cutoff is 3,585,000: a position of 3,500,000
                // counts as an early end, while 3,590,000 does not. An unknown or zero duration
                // never counts.
                val earlyEof = epDurMs > 0L && posMs < epDurMs - 15_000L

                if (earlyEof && canResume && activity.canReconnect()) {
                    val attempt = ++session.resumeAttempts
                    activity.lastResumeAt = now
                    Log.i("PlayerActivity", "Stream ended ${epDurMs - posMs}ms before content end — resuming ($attempt/3)")
                    // This position is kept for the reload and is cleared in the ready branch once
                    // playback passes 1 s.
                    session.resumePositionMs = posMs  // resume from where we stopped
                    session.title?.let { activity.sourceLoader().reload(-1L, it) }
                    return
                }

                val isSeries = session.contentType == ContentType.SERIES || session.contentType == ContentType.EPISODE
                val awaitingResolve = session.awaitingResolve
                val upNext = activity.playerViewModel().seriesPlaylistState.value
                val hasNext = upNext != null && upNext.hasNext
                val prompt = activity.nextEpisodeController
                val keepPrompt = prompt != null && prompt.isVisible
                // The branches are checked in order: a series waiting for the next episode to
                // resolve does nothing, a series with a next episode advances, a visible
                // next-episode prompt stays open with the session marked finished, and anything
                // else finishes playback.
                val target = when {
                    isSeries && awaitingResolve -> EndAction.WAIT_FOR_RESOLVE
                    isSeries && hasNext -> EndAction.ADVANCE_TO_NEXT
                    keepPrompt -> EndAction.COMPLETE_AND_KEEP_PROMPT
                    else -> EndAction.COMPLETE_AND_FINISH
                }

                when (target) {
                    EndAction.WAIT_FOR_RESOLVE -> {
                        // Wait for the next episode to resolve
                    }
                    EndAction.ADVANCE_TO_NEXT -> {
                        activity.controller().playNextEpisode()
                    }
                    EndAction.COMPLETE_AND_KEEP_PROMPT -> {
                        session.finished = true
                    }
                    EndAction.COMPLETE_AND_FINISH -> {
                        session.finished = true
                        activity.finishPlayback()
                    }
                }
            }
        }
    }

    override fun onRenderedFirstFrame() {
        // Setting this flag lets reportProgressIfDue, called below, pass its first-frame gate.
        session.hasRenderedFirstFrame = true
        if (!playbackStarted) {
            playbackStarted = true
            activity.setPlaybackStarted(true)
        }

        // Cancels the reconnect watchdog posted by the ready branch.
        activity.handler.removeCallbacks(activity.reconnectRunnable)

        activity.loadingOverlay?.let { overlay ->
            if (overlay.overlayView.visibility == View.VISIBLE) {
                // The overlay fades out over 300 ms and is dismissed when the animation ends; an
                // overlay that is not visible is left alone.
                overlay.overlayView.animate()
                    .alpha(0f)
                    .setDuration(300L)
                    .withEndAction { overlay.dismiss() }
                    .start()
            }
        }

        // A rendered frame counts as recovered, so the network failure window is emptied and the
        // hint store refreshed.
        activity.networkHintStore().failureWindow.clear()
        activity.networkHintStore().refresh()
        reportProgressIfDue()

        // Telemetry: first frame rendered
        activity.requireContext()
        val map = PlayerHost.telemetryParams(activity, session.title, 10)
        map + mapOf("positionMs" to (activity.player?.currentPosition ?: 0L))
    }

    override fun onTracksChanged(tracks: Tracks) {
        val groups = tracks.groups

        val reportRunnable = activity.reportRunnable
        val handler = activity.handler

        val state = activity.activeSession

        activity.requireContext()
        val map = PlayerHost.telemetryParams(activity, session.title, 10)
        map + TrackLanguages.describe(tracks)

        if (!trackSelectionDone) {
            // The fingerprint comes from the info hash, or the debrid key if there is none. A null
            // result skips saving the languages.
            val fp = KeyUtils.normalize(state.infoHash ?: state.debridKey)
            if (fp != null) {
                // Collect audio languages as two-letter codes
                val codes = LinkedHashSet<String>()
                for (group in groups) {
                    if (group.type == C.TRACK_TYPE_AUDIO) {
                        for (i in 0 until group.length) {
                            val norm = group.getTrackFormat(i).language?.let { raw ->
                                val code = raw.trim().lowercase().substringBefore('-')
                                if (code.isBlank() || code == "und") {
                                    null
                                } else {
                                    when (code.length) {
                                        2 -> code
                                        3 -> TrackLanguages.iso3ToIso2[code]
                                        else -> null
                                    }
                                }
                            }
                            if (norm != null) codes.add(norm)
                        }
                    }
                }
                val langs = codes.toList()
                if (langs.isNotEmpty()) {
                    trackSelectionDone = true
                    val viewModel = activity.playerViewModel()
                    // Saving runs asynchronously in the view model's scope, so it is not finished
                    // when this callback returns.
                    viewModel.viewModelScope.launch {
                        viewModel.savePreferredLanguages(fp, langs)
                    }
                }
            }
        }

        // One-time: restore per-stream learned audio/subtitle preference after tracks are available.
        if (!session.trackPrefsRestored) {
            val player = activity.player
            if (player != null) {
                // The series id comes from the launch intent first, then the session's series id,
                // then its fallback.
                val seriesId = activity.launchIntent().getStringExtra("EXTRA_SERIES_ID") ?: state.seriesId ?: state.fallbackSeriesId
                val trackFp = state.infoHash
                val rememberedAudio: Int
                val rememberedSub: Int
                val prefs = activity.trackPreferences().settings.prefs
                val lastHash = prefs.getString("last_selection_hash", null)
                // When the last saved selection hash matches this stream's info hash, ignoring
                // case, the indices are read under keys suffixed with that hash. Otherwise the
                // series-wide indices are used, and -1 means nothing is remembered.
                if (lastHash != null && trackFp != null && lastHash.equals(trackFp, ignoreCase = true)) {
                    val audioHash = prefs.getString("last_selection_hash", null)
                    rememberedAudio = if (audioHash == null) -1 else prefs.getInt("last_audio_idx_$audioHash", -1)
                    val textHash = prefs.getString("last_selection_hash", null)
                    rememberedSub = if (textHash == null) -1 else prefs.getInt("last_text_idx_$textHash", -1)
                } else if (seriesId != null) {
                    rememberedAudio = prefs.getInt("series_audio_idx_$seriesId", -1)
                    rememberedSub   = prefs.getInt("series_text_idx_$seriesId", -1)
                } else {
                    rememberedAudio = -1
                    rememberedSub   = -1
                }
                if (rememberedAudio != -1 || rememberedSub != -1) {
                    val p = player
                    val currentGroups = p.currentTracks.groups
                    val params = p.trackSelectionParameters.buildUpon()
                    // Both indices are applied to the same builder, and the parameters are set
                    // only when at least one of them was applied.
                    val audioApplied = rememberedAudio != -1 &&
                        TrackPreferences.applyTrackIndex(currentGroups, C.TRACK_TYPE_AUDIO, rememberedAudio, params)
                    val subApplied = rememberedSub != -1 &&
                        TrackPreferences.applyTrackIndex(currentGroups, C.TRACK_TYPE_TEXT, rememberedSub, params)
                    if (subApplied || audioApplied) p.trackSelectionParameters = params.build()
                }
            }
            // The flag is set whether or not anything was restored, so the restore runs at most
            // once per session, even when the player was null.
            session.trackPrefsRestored = true
        }

        // Shares the 1500 ms debounce with onTrackSelectionParametersChanged.
        handler.removeCallbacks(reportRunnable)
        handler.postDelayed(reportRunnable, 1500L)

        if (autoSelectTracks) {
            val audioGroups = groups.filter { it.type == C.TRACK_TYPE_AUDIO }
            var firstSupported: Tracks.Group? = null
            var hasManualSelection = false
            var hasDefaultAudio = false

            // The scan stops at the first supported audio group that is already selected. A group
            // counts as a manual selection when the current parameters hold an override for it.
            for (g in audioGroups) {
                activity.player?.let { p ->
                    val tOverrides = p.trackSelectionParameters.overrides
                    if (tOverrides.containsKey(g.mediaTrackGroup)) hasManualSelection = true
                }
                if (g.isSupported) {
                    if (firstSupported == null) firstSupported = g
                    if (g.isSelected) {
                        hasDefaultAudio = true // Respect stream's default
                        break
                    }
                }
            }

            var autoSelAudio: Tracks.Group? = null
            // An audio group is picked only when there is more than one, and it is the first
            // supported group.
            if (audioGroups.size > 1) {
                autoSelAudio = firstSupported
            }

            if (!hasDefaultAudio && autoSelAudio != null && !hasManualSelection) {
                activity.player?.let { p ->
                    val tParams = p.trackSelectionParameters.buildUpon()
                    // The override selects track 0 of that group and replaces any existing audio
                    // override. It is applied only when no audio is selected and no manual
                    // override exists.
                    tParams.setOverrideForType(TrackSelectionOverride(autoSelAudio.mediaTrackGroup, 0))
                    p.trackSelectionParameters = tParams.build()
                }
            }
        }
    }

    /**
     * Cancels the buffering timeout, records the HTTP status when the cause is an invalid response
     * code, then passes the error to the error controller.
     */
    override fun onPlayerError(error: PlaybackException) {
        activity.handler.removeCallbacks(activity.bufferRunnable)

        val netMon = activity.stallMonitor()
        val cause = error.cause
        // lastHttpCode keeps its earlier value when the cause is not an HTTP status error.
        val httpError = if (cause is HttpDataSource.InvalidResponseCodeException) cause else null
        val code = httpError?.responseCode
        if (code != null) {
            netMon.lastHttpCode = code
        }

        activity.errorController().onPlayerError(error)
    }
}
