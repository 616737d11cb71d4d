/*
 * Runs one of four player recovery or bookkeeping actions on the owning host, chosen by a fixed
 * kind code, and is posted to handlers as a Runnable. The black-video path tears down a playing
 * player and posts kind 3 to replay from the saved position. The buffering path is the watchdog's
 * timeout body. It escalates through a progress extension, failover, a duplicate-timeout error,
 * retry limits, a direct or debrid refresh, an in-place re-prepare, or a full release and delayed
 * retry. State is shared through the session object, whose flags stop the tunneling fallback and
 * the debrid re-resolve from repeating.
 */
package app.player

import android.util.Log
import androidx.media3.common.C
import androidx.media3.common.Player
import com.renvalor.debridxtreamiptv.data.model.ContentType
import app.data.ContentRepository

// 0: black-video fallback, 1: remember track selection, 2: buffering watchdog timeout, else: restart playback
class PlaybackTask(private val owner: PlayerHost, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val state = owner.session
                if (!owner.isFinishingState && !owner.isDestroyedState) {
                    val p = owner.player
                    // Every condition must hold: a player that is actually playing, content that
                    // is not live TV, recovery not suppressed, and tunneling not already disabled
                    // or already fallen back from.
                    if (p != null && !state.recoverySuppressed && !state.tunnelingFallbackDone &&
                        state.contentType != ContentType.LIVE_TV && !state.tunnelingDisabled && p.isPlaying
                    ) {
                        // Both flags are set before teardown, so a later run of this kind finds
                        // the guard set and does nothing.
                        state.tunnelingFallbackDone = true
                        state.tunnelingDisabled = true
                        Log.w("PlayerActivity", "Audio playing but no video frame — reinitializing without tunneling (black-video fallback)")
                        owner.requireContext()
                        val refreshParams = owner.buildParams()
                        val exo = p
                        // payload is built but not used
                        refreshParams + mapOf("positionMs" to exo.currentPosition)
                        // Positions of one second or less are not saved. For example, a player at
                        // 800 ms keeps the earlier resume position, while one at 42000 ms resumes
                        // there.
                        if (exo.currentPosition > 1000L) {
                            state.resumePositionMs = exo.currentPosition
                        }
                        // The tracker is stopped and the player is released and cleared before
                        // kind 3 is posted. Kind 3 runs 250 ms later and replays session.streamUrl
                        // from resumePositionMs.
                        owner.progressTracker.stop()
                        val current = owner.player
                        if (current != null) {
                            current.release()
                        }
                        owner.player = null
                        owner.uiHandler.postDelayed(PlaybackTask(owner, 3), 250L)
                    }
                }
            }

            1 -> {
                val state = owner.session
                // With no player there are no tracks to read, so nothing is saved.
                val p = owner.player ?: return
                val captureMovieId = (owner.intent().getStringExtra("EXTRA_SERIES_ID") ?: state.seriesId ?: state.fallbackSeriesId)
                val repo = owner.contentRepository()
                val streamT = state.infoHash
                val prefs = repo.settings.prefs
                val exo = p
                val groups = exo.currentTracks.groups
                // selectedTrack gives an index and a language for each track type. A null language
                // leaves the global preference as it is, but the index is still stored below.
                val (audioIdx, audioLang) = ContentRepository.selectedTrack(groups, C.TRACK_TYPE_AUDIO)
                val (textIdx, textLang) = ContentRepository.selectedTrack(groups, C.TRACK_TYPE_TEXT)
                if (audioLang != null) {
                    repo.audioLanguage = audioLang
                    prefs.edit().putString("pref_audio_lang", audioLang).apply()
                }
                if (textLang != null) {
                    repo.subtitleLanguage = textLang
                    prefs.edit().putString("pref_subtitle_lang", textLang).apply()
                }
                // Per-stream indexes are keyed by infoHash, and last_selection_hash records which
                // stream the latest indexes belong to.
                if (streamT != null) {
                    prefs.edit().putString("last_selection_hash", streamT)
                        .putInt("last_audio_idx_$streamT", audioIdx)
                        .putInt("last_text_idx_$streamT", textIdx).apply()
                }
                // Per-series indexes let other episodes of the same series reuse the choice. The
                // id comes from the intent extra first, then the session's series id, then its
                // fallback series id.
                if (captureMovieId != null) {
                    prefs.edit().putInt("series_audio_idx_$captureMovieId", audioIdx)
                        .putInt("series_text_idx_$captureMovieId", textIdx).apply()
                }
                owner.requireContext()
                val trackParams = owner.buildParams()
                // payload is built but not used
                trackParams + TrackLanguages.describe(exo.currentTracks)
            }

            2 -> {
                val watchdog = owner.watchdog()
                val host = watchdog.host
                val state = watchdog.state
                val activePlayer = watchdog.getPlayer()
                // The timeout can fire after buffering has ended, so only a player that is still
                // buffering is acted on.
                if (activePlayer == null || activePlayer.playbackState != Player.STATE_BUFFERING) return

                if (state.contentType == ContentType.LIVE_TV) {
                    val current = watchdog.getPlayer()
                    val bufferedNow = if (current != null) current.bufferedPosition else 0L
                    // A live stream whose buffer grew by more than 500 ms since the last check
                    // gets up to two extensions. For example, lastBufferedMs 3000 and bufferedNow
                    // 3600 re-arms the timeout and records 3600, but a third progressing timeout
                    // falls through to recovery.
                    if (bufferedNow > state.lastBufferedMs + 500L && state.watchdogExtensions < 2) {
                        state.watchdogExtensions++
                        state.lastBufferedMs = bufferedNow
                        Log.i("PlayerActivity", "Buffering slow but progressing (buffered=${bufferedNow}ms) — extending watchdog ${state.watchdogExtensions}/2")
                        watchdog.timeoutHandler.postDelayed(watchdog.timeoutRunnable, state.bufferTimeoutMs)
                        return
                    }
                }

                val streamT = state.streamUrl
                // payload is built but not used
                watchdog.eventParams(streamT) + mapOf("reasonCode" to "TIMEOUT")
                // Failover takes priority over retries when the host allows it for this URL and
                // recovery is not suppressed.
                if (streamT != null && streamT.isNotBlank() && host.canFailover(streamT) && !state.recoverySuppressed) {
                    watchdog.stop()
                    host.failoverHandler.onFailure("Connection timeout")
                    return
                }

                if (streamT != null && streamT.isNotBlank()) {
                    val infoHash = host.streamKey(streamT)
                    // lastTimeoutKey holds the key of the previous timeout, so two timeouts in a
                    // row on the same stream key end in an error rather than another retry. A null
                    // key never counts as a duplicate and leaves the stored key unchanged.
                    val isDuplicate = if (infoHash == null) false else {
                        val prevHash = host.lastTimeoutKey.value
                        host.lastTimeoutKey.value = infoHash
                        prevHash == infoHash
                    }
                    if (isDuplicate) {
                        watchdog.stop()
                        host.reportError("Connection timeout", false)
                        return
                    }
                }

                // Live TV is capped at two retries whatever host.maxRetries is. The count is
                // checked before it is incremented, so with a cap of 2 the third timeout reports
                // an error.
                val maxRefresh = if (state.contentType == ContentType.LIVE_TV) 2 else host.maxRetries
                if (state.retryCount >= maxRefresh) {
                    host.reportError("Connection timeout", false)
                    return
                }
                if (!host.canRetry()) {
                    host.reportError("Connection timeout", false)
                    return
                }
                state.retryCount++

                // payload is built but not used
                host.buildParams(streamT) + mapOf("reasonCode" to "TIMEOUT", "retrySource" to "buffer_timeout")
                // For direct debrid playback, a successful direct refresh ends handling; in every
                // other case one of the three fallbacks below runs.
                if (!state.directDebridPlayback || !host.tryDirectRefresh("buffer_timeout_direct_refresh")) {
                    val hasProviderUrl = !state.infoHash.isNullOrBlank() || !state.magnet.isNullOrBlank()
                    val isDebrid = host.session.source == PlaybackSource.DEBRID && !host.session.directDebridPlayback
                    // Debrid re-resolution runs once per session, only from the second retry
                    // onward, and needs an info hash or a magnet to resolve from.
                    if (isDebrid && !state.debridRefreshAttempted && state.retryCount > 1 && hasProviderUrl) {
                        state.debridRefreshAttempted = true
                        if (watchdog.getPlayer() != null) {
                            if (watchdog.getPlayer()!!.currentPosition > 1000L) {
                                state.resumePositionMs = watchdog.getPlayer()!!.currentPosition
                            }
                        }
                        val pt = state.infoHash
                        val pm = state.magnet
                        val mk = state.seasonNumber
                        val mm = state.episodeNumber
                        val ml = state.title
                        host.playerViewModel().reResolveDebridUrl(pt, pm, mk, mm, ml, true)
                    } else if (state.contentType == ContentType.LIVE_TV && state.retryCount < 2 && watchdog.getPlayer() != null) {
                        Log.i("PlayerActivity", "Buffer timeout — in-place re-prepare (retry ${state.retryCount})")
                        val liveUrl = state.streamUrl
                        if (liveUrl != null) host.streamPreparer().prepare(-1L, liveUrl)
                    } else {
                        // In the last fallback the position is saved for non-live content, the
                        // player is released and detached, and DelayedActionRunnable kind 1 is
                        // posted on the retry handler after two seconds.
                        if (state.contentType != ContentType.LIVE_TV && watchdog.getPlayer() != null) {
                            if (watchdog.getPlayer()!!.currentPosition > 1000L) {
                                state.resumePositionMs = watchdog.getPlayer()!!.currentPosition
                            }
                        }
                        // payload is built but not used
                        watchdog.eventParams(streamT) + mapOf("releaseReason" to "buffer_timeout_retry")
                        val current = watchdog.getPlayer()
                        if (current != null) {
                            current.release()
                        }
                        watchdog.detachPlayer()
                        watchdog.retryHandler.postDelayed(DelayedActionRunnable(watchdog, 1), 2000L)
                    }
                }
            }

            else -> {
                // Kind 3, posted by the black-video path, replays the session URL from the saved
                // resume position; a null URL does nothing.
                val s = owner.session.streamUrl
                if (s != null) owner.playUrl(s, owner.session.resumePositionMs)
            }
        }
    }
}
