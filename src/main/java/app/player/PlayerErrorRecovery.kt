/*
 * Decides how playback reacts to an ExoPlayer error, in a fixed order. A behind-live-window error
 * is resynced in place. Audio-sink failures go through one device recovery, then a one-time upmix
 * step, then a final error. HTTP statuses are sorted into final errors, a Retry-After cool-off for
 * 429, or retries with capped exponential backoff on retryHandler. Retry counters, flags and the
 * resume position live in PlaybackSession, while the player and last-request key live on the host.
 * Delayed work is handed to DelayedActionRunnable, and attemptAutoReconnect restarts a stalled
 * stream on the main looper.
 */
package app.player

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import app.analytics.Analytics
import app.filter.FilterRules
import app.db.iptv.TextFormatter
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType

/**
 * timeoutHandler carries both the buffer watchdog and the main-thread reconnect hop, while
 * retryHandler carries only the delayed recovery actions.
 */
class PlayerErrorRecovery(
    val context: Context,
    @JvmField val session: PlaybackSession,
    @JvmField val playerActivity: PlayerHost,
    val timeoutHandler: Handler,
    val retryHandler: Handler,
    val timeoutRunnable: PlaybackTask,
) {
    /**
     * Written by the nested runnables, each of which stores one fixed PendingRecovery value.
     */
    var pendingRecovery: PendingRecovery? = null
    /**
     * The safe cast yields null instead of throwing if the service is not a ConnectivityManager.
     */
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /**
     * Delegates to the host's session parameters, using the session's current stream URL by
     * default.
     */
    fun buildEventParams(
        streamUrl: String? = session.streamUrl,
        retryCount: Int = session.retryCount,
    ): Map<String, Any?> =
        playerActivity.sessionEventParams(streamUrl)

    fun getPlayer(): ExoPlayer? = playerActivity.player

    // The buffer watchdog's view of the recovery (PlaybackTask kind 2).
    val host: PlayerHost get() = playerActivity
    val state: PlaybackSession get() = session

    fun eventParams(streamUrl: String?): Map<String, Any?> = buildEventParams(streamUrl)

    /** Stops the buffer watchdog. */
    fun stop() = timeoutHandler.removeCallbacks(timeoutRunnable)

    /**
     * Only drops the host's reference and does not release the player, so callers release it
     * first, as onPlayerError does.
     */
    fun detachPlayer() = clearPlayer()

    fun clearPlayer() { playerActivity.player = null }

    fun showError(message: String, isNonRetryable: Boolean) = playerActivity.showError(message, isNonRetryable)

    /**
     * Returns early when there is no stream URL or the host rejects the URL. Otherwise it builds a
     * filter rule from the entry's metadata, using the name when the title is null and the URL as
     * the reason.
     */
    fun submitStreamHint() {
        val s = playerActivity.settingsEntry
        val url = s.streamUrl ?: return
        if (!playerActivity.isStreamHintEligible(url)) return
        FilterRules.apply(FilterRules.build(
            title = s.title ?: s.name,
            quality = s.quality, year = s.year, language = s.language, reason = url,
        ), -100, -20)
    }

    fun onPlayerError(error: PlaybackException) {
        // Resyncs the same player to the live edge and re-prepares it; no retry is counted.
        if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
            getPlayer()?.seekToDefaultPosition(); getPlayer()?.prepare(); getPlayer()?.playWhenReady = true; return
        }
        if (ErrorClassifier.isAudioSinkFailure(error)) {
            // Device recovery is allowed once per session and only when online. With a count of 0
            // the first failure becomes attempt 1, and a second failure falls through to the upmix
            // step.
            if (session.audioRecoveryCount < 1 && playerActivity.isNetworkAvailable()) {
                val attempt = ++session.audioRecoveryCount
                val wasTunneling = session.tunnelingWasOn
                // The previous value is captured for the log before the flag is forced on.
                session.tunnelingWasOn = true
                Log.w("PlayerActivity", "AudioTrack init failed — audio-device recovery $attempt/1 (tunnelingWasOn=$wasTunneling), cool-off 900ms")
                // Event detail map; it is built here but not passed on.
                buildEventParams() + mapOf("errorCode" to error.errorCode, "recovery" to session.audioRecoveryCount, "tunnelingWasOn" to wasTunneling)
                // The position is kept only for non-live content past 1 s; the player is then
                // released and kind 3 is posted after a 900 ms cool-off.
                if (session.contentType != ContentType.LIVE_TV && (getPlayer()?.currentPosition ?: 0L) > 1000L) session.resumePositionMs = getPlayer()!!.currentPosition
                playerActivity.overlayController.value.reset(); getPlayer()?.release(); clearPlayer()
                retryHandler.postDelayed(DelayedActionRunnable(this, 3), 900L); return
            }
            // This flag lives on PlaybackHelper rather than the session, and nothing in this class
            // clears it, so once it is set, later audio-sink failures here go straight to the
            // error below.
            if (!PlaybackHelper.probeSuppressed) {
                PlaybackHelper.probeSuppressed = true
                Log.w("PlayerActivity", "Audio sink exhausted — engaging 5.1 upmix escape onto a DIRECT output")
                buildEventParams() + mapOf("errorCode" to error.errorCode)
                playerActivity.overlayController.value.reset(); getPlayer()?.release(); clearPlayer()
                retryHandler.postDelayed(DelayedActionRunnable(this, 4), 900L); return
            }
            getPlayer()?.release(); clearPlayer()
            buildEventParams() + mapOf("errorCode" to error.errorCode)
            showError(context.getString(R.string.c_audio_route_wedged), false); return
        }
        val httpException = error.cause as? HttpDataSource.InvalidResponseCodeException
        // HTTP failures are described from the response code, and other failures use the exception
        // message or a fixed fallback.
        val errorMessage = if (httpException != null) TextFormatter.prefixed(httpException.responseCode, "HTTP ") else error.message ?: "Playback error"
        buildEventParams() + mapOf(
            "reasonCode" to Analytics.sanitizeReason(errorMessage),
            "httpStatusCode" to Analytics.statusFrom(errorMessage),
            "errorCode" to error.errorCode,
        )
        // An item id or name lets the item be resolved again later.
        val hasIdentity = !session.itemId.isNullOrBlank() || !session.itemName.isNullOrBlank()
        val statusCode = (error.cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode
        // Covers debrid links rejected with 401, 403 or 410 that can be re-resolved. Because such
        // a status is neither 5xx nor 429, every later check skips it, and it falls through to the
        // generic retry.
        val requiresImmediateRefresh = session.source == PlaybackSource.DEBRID && (hasIdentity || playerActivity.canResolveSource()) && (statusCode == 401 || statusCode == 403 || statusCode == 410)
        var recovered = false
        // A refreshable session shows these statuses as an error with isNonRetryable false and
        // stops here, so a 429 on a refreshable session never reaches the cool-off below.
        if (!requiresImmediateRefresh && session.canRefresh) {
            val detectedStatus = (error.cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode
            if (detectedStatus == 401 || detectedStatus == 403 || detectedStatus == 404 || detectedStatus == 410 || detectedStatus == 429 || detectedStatus == 451) {
                if (detectedStatus == 404) submitStreamHint()
                showError(errorMessage, false)
                recovered = true
            }
        }
        if (!recovered) {
            val detectedStatus = (error.cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode
            // A repeated 5xx on the same stream key is treated as final.
            val streamKey = if (detectedStatus != null && detectedStatus in 500..599) playerActivity.settingsEntry.streamUrl?.let { playerActivity.streamKey(it) } else null
            val repeatedServerError = if (streamKey != null) {
                val lastRequest = playerActivity.lastRequest
                val sameStream = lastRequest.lastKey == streamKey
                lastRequest.lastKey = streamKey
                sameStream
            } else false
            if (repeatedServerError) {
                submitStreamHint(); showError(errorMessage, true); recovered = true
            } else if (!requiresImmediateRefresh) {
                val responseStatus = (error.cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode
                // Live TV never exits here. Other content stops on the listed codes, and IPTV also
                // stops on any 5xx.
                val skipRetries = session.contentType != ContentType.LIVE_TV && responseStatus != null && (responseStatus in NonRetryableHttpCodes.nonRetryableStatusCodes ||
                        (session.source == PlaybackSource.IPTV && responseStatus in 500..599))
                if (skipRetries) { showError(errorMessage, true); recovered = true }
            }
        }
        if (!recovered) {
            val rateLimitStatus = (error.cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode
            // Live TV allows 2 attempts and other content uses the host's limit; the count is
            // compared before it is incremented.
            if (rateLimitStatus == 429 && !session.canRefresh) {
                val attempt = session.retryCount
                val maxRetries = if (session.contentType == ContentType.LIVE_TV) 2 else playerActivity.maxRetries
                if (attempt < maxRetries && playerActivity.isNetworkAvailable()) {
                    session.retryCount++
                    val coolOff429 = (error.cause as? HttpDataSource.InvalidResponseCodeException)?.headerFields
                        ?.entries?.firstOrNull { it.key?.equals("Retry-After", ignoreCase = true) == true }
                        ?.value?.firstOrNull()?.trim()?.toLongOrNull()
                        ?.let { (it * 1000L).coerceIn(1000L, 60_000L) } ?: 20_000L
                    Log.i("PlayerActivity", "HTTP 429 (rate limited) — cooling off ${coolOff429}ms before reconnect")
                    buildEventParams(retryCount = session.retryCount) + mapOf("reasonCode" to "HTTP_429", "retrySource" to "rate_limit_cooloff", "coolOffMs" to coolOff429)
                    if (session.contentType != ContentType.LIVE_TV && getPlayer() != null && getPlayer()!!.currentPosition > 1000L) session.resumePositionMs = getPlayer()!!.currentPosition
                    getPlayer()?.release(); clearPlayer()
                    retryHandler.postDelayed(DelayedActionRunnable(this, 1), coolOff429)
                    playerActivity.bannerController.reconnecting()
                } else showError(errorMessage, false)
                recovered = true
            }
        }
        if (recovered) return
        val maxRetries = if (session.contentType == ContentType.LIVE_TV) 2 else playerActivity.maxRetries
        // Generic path: the retry limit and network are checked before the counter advances, so an
        // offline failure leaves retryCount unchanged.
        if (session.retryCount >= maxRetries) { showError(errorMessage, false); return }
        if (!playerActivity.isNetworkAvailable()) { showError(errorMessage, false); return }
        val attempt = ++session.retryCount
        buildEventParams(retryCount = attempt) + mapOf("reasonCode" to Analytics.sanitizeReason(errorMessage), "retrySource" to "player_error")

        // With the feature enabled on a refreshable session, this returns after counting the
        // attempt, without releasing the player or scheduling anything here.
        if (session.canRefresh && playerActivity.isFeatureEnabled("player_error_direct_refresh")) return

        // A one-shot re-resolve for debrid entries that cannot refresh, guarded by
        // upmixEscapeUsed. Here the position is saved without the live-TV check used elsewhere.
        if (playerActivity.settingsEntry.let { it.source == PlaybackSource.DEBRID && !it.canRefresh } && !session.upmixEscapeUsed && hasIdentity) {
            session.upmixEscapeUsed = true
            if (getPlayer() != null && getPlayer()!!.currentPosition > 1000L) session.resumePositionMs = getPlayer()!!.currentPosition
            playerActivity.playbackLauncher().resolveAndPlay(session.itemId, session.itemName, session.seasonNumber, session.episodeNumber, session.targetQuality, false); return
        }

        if (session.contentType != ContentType.LIVE_TV && getPlayer() != null && getPlayer()!!.currentPosition > 1000L) session.resumePositionMs = getPlayer()!!.currentPosition
        buildEventParams() + mapOf("releaseReason" to "player_error_retry")
        // The delay uses retryCount after the increment. A count of 1 gives 1000 ms, 3 gives 4000
        // ms, and 5 is clamped to a shift of 3, giving 8000 ms, each plus 0 to 400 ms inclusive.
        getPlayer()?.release(); clearPlayer()
        // Exponential backoff (1s..8s) plus up to 400ms jitter.
        retryHandler.postDelayed(DelayedActionRunnable(this, 2), (1000L shl (session.retryCount - 1).coerceIn(0, 3)) + (0..400).random())
        playerActivity.bannerController.reconnecting()
    }

    /**
     * Reposts itself through timeoutHandler when called off the main looper, so the player is
     * touched only from there.
     */
    fun attemptAutoReconnect() {
        if (Looper.myLooper() != Looper.getMainLooper()) { timeoutHandler.post(ReconnectOnMainThread(this)); return }
        if (!playerActivity.settings().prefs.getBoolean("auto_reconnect_enabled", true)) return
        val url = session.streamUrl ?: return
        val player = getPlayer() ?: return
        if (!player.playWhenReady) return
        // A bufferStartedAt of 0 gives 0 elapsed time, so buffering without a start time never
        // counts as stalled.
        val elapsed = if (session.bufferStartedAt > 0) SystemClock.elapsedRealtime() - session.bufferStartedAt else 0L
        // Stalled means idle, or buffering for at least 5 s while playWhenReady is set.
        val inactiveAfterFailure = player.playbackState == Player.STATE_IDLE || (player.playbackState == Player.STATE_BUFFERING && elapsed >= 5000)
        if (!inactiveAfterFailure) return
        if (!playerActivity.isNetworkAvailable()) { showError("Network unstable", false); return }
        if (session.contentType != ContentType.LIVE_TV && player.currentPosition > 1000L) session.resumePositionMs = player.currentPosition
        // Restarts the same URL directly rather than through retryHandler, and leaves retryCount
        // unchanged.
        playerActivity.overlayController.value.reset(); player.release(); clearPlayer(); playerActivity.playStream(url)
    }

    /**
     * The base run does nothing; each subclass overrides it and redeclares recovery with the value
     * it passes up.
     */
    private open class ServerRecoveryRunnable(open val recovery: PlayerErrorRecovery) : Runnable {
        override fun run() {}
    }

    private inner class ReconnectOnMainThread(override val recovery: PlayerErrorRecovery) : ServerRecoveryRunnable(recovery) {
        override fun run() {
            recovery.attemptAutoReconnect()
        }
    }
    /**
     * Each of the four runnables below only records which recovery is pending and triggers nothing
     * itself.
     */
    private inner class AutoReconnect(override val recovery: PlayerErrorRecovery) : ServerRecoveryRunnable(recovery) {
        override fun run() {
            recovery.pendingRecovery = PendingRecovery.RECONNECT
        }
    }
    private inner class RetryPlayback(override val recovery: PlayerErrorRecovery) : ServerRecoveryRunnable(recovery) {
        override fun run() {
            recovery.pendingRecovery = PendingRecovery.RETRY
        }
    }
    private inner class AudioDeviceRetry(override val recovery: PlayerErrorRecovery) : ServerRecoveryRunnable(recovery) {
        override fun run() {
            recovery.pendingRecovery = PendingRecovery.AUDIO_DEVICE_RETRY
        }
    }
    private inner class UpmixEscapeReRender(override val recovery: PlayerErrorRecovery) : ServerRecoveryRunnable(recovery) {
        override fun run() {
            recovery.pendingRecovery = PendingRecovery.UPMIX_ESCAPE
        }
    }

}
