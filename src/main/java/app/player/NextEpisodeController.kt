/*
 * Shows a "next episode" prompt once playback gets within 90 seconds of the end. attachPlayer
 * binds the ExoPlayer, adds the listener and schedules a PlayerMessage at that position.
 * maybeShowNextEpisode rechecks the same condition directly, and showOverlay fills in the overlay,
 * starts the countdown, prefetches the next debrid episode and claims focus. hide and release undo
 * the visible and scheduled parts. isVisible and isAutoShown stop the prompt from being shown
 * twice, and focus is coordinated with other screens through the shared FocusOwner.current tag
 * "PLAYER_NEXT_EP".
 */
package app.player

import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.PlayerMessage
import androidx.media3.ui.PlayerView
import app.cache3.EpisodeEntity2
import app.callbacks.PlayerCallbacks
import app.focus.FocusOwner
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity
import app.player.tasks.PlayerTaskRunnable
import app.playlist.PlaylistSource
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Manages the "Next Episode" countdown overlay: show/hide/release lifecycle,
 * the ExoPlayer message that triggers it near the end, focus priority and countdown.
 */
class NextEpisodeController(
    val context: PlayerActivity,
    val playerView: PlayerView,
    @JvmField val playbackHost: PlaylistSource
) {
    /**
     * Main-thread handler, so the posted runnables can touch views.
     */
    val handler = Handler(Looper.getMainLooper())

    @JvmField var overlayView: View? = null
    var posterImage: ImageView? = null
    var metaText: TextView? = null
    @JvmField var titleText: TextView? = null
    @JvmField var rootView: View? = null
    var playButton: View? = null
    var cancelButton: View? = null
    /** Whether the prompt stays up over the controls (an episode switch clears it). */
    var keepVisible: Boolean = false
    /**
     * Replaced on each showOverlay; hide and release cancel it.
     */
    @JvmField var countDownTimer: CountDownTimer? = null

    var isVisible: Boolean = false
    /**
     * Set by showOverlay and never cleared in this class, so once set it blocks both the scheduled
     * trigger and the direct check.
     */
    var isAutoShown: Boolean = false

    var player: ExoPlayer? = null
    /**
     * The position-triggered message from schedulePendingMessage; a new one is only sent after the
     * old one is cancelled.
     */
    var pendingMessage: PlayerMessage? = null
    val autoHideRunnable = PlayerTaskRunnable(this, 23)

    val playerListener = PlayerEventHandler(this, 2)

    /**
     * Cancel failures are swallowed, and the field is cleared whether or not the cancel succeeded.
     */
    fun cancelPendingMessage() {
        try {
            pendingMessage?.cancel()
        } catch (ignored: Exception) {}
        pendingMessage = null
    }

    /**
     * Detaches from the player and stops the timers, but leaves the overlay's visibility
     * unchanged.
     */
    fun release() {
        handler.removeCallbacks(autoHideRunnable)
        cancelPendingMessage()
        player?.let { it.removeListener(playerListener) }
        player = null
        countDownTimer?.cancel()
    }

    /**
     * Needs the feature to be enabled, the player to be playing and a positive duration. Example:
     * duration 2,700,000 ms at position 2,640,000 ms leaves 60,000 ms, which is within the 90,000
     * ms threshold.
     */
    fun maybeShowNextEpisode() {
        val session = playbackHost.activity
        if (!playbackHost.isNextEpisodeEnabled()) return
        if (session.player?.isPlaying != true) return
        val duration = session.player?.duration ?: 0L
        val position = session.player?.currentPosition ?: 0L
        if (duration <= 0) return
        val remaining = duration - position
        val thresholdMs = 90000L
        // Nothing happens when the host has no next episode.
        if (remaining <= thresholdMs && !isAutoShown && !isVisible) {
            val next = playbackHost.nextEpisode()
            if (next != null) showOverlay(next)
        }
    }

    fun showOverlay(video: EpisodeEntity2) {
        val nextEp = video.episodeNumber
        val activity = playbackHost.activity
        // A second call while the overlay is up changes nothing.
        if (isVisible) return
        isVisible = true
        isAutoShown = true
        overlayView?.visibility = View.VISIBLE

        // With no title, the episode number is formatted into the meta string.
        metaText?.text = video.title ?: context.getString(R.string.series_detail_episode_meta_no_duration, nextEp)

        // The poster is the first candidate that is not blank and not the text "null", tried in
        // order: episode thumbnail, fallback poster, cover URL. If none qualifies, any pending
        // Glide load is cleared and the placeholder is shown.
        posterImage?.let { img ->
            val poster = video.thumbnail?.takeIf { !it.isBlank() && !it.equals("null", true) }
                ?: activity.playbackInfo.fallbackPoster?.takeIf { !it.isBlank() && !it.equals("null", true) }
                ?: activity.playbackInfo.coverUrl?.takeIf { !it.isBlank() && !it.equals("null", true) }
            if (poster == null) {
                Glide.with(img).clear(img)
                img.setImageResource(R.drawable.placeholder_banner)
            } else {
                Glide.with(img).load(poster).placeholder(R.drawable.placeholder_banner).error(R.drawable.placeholder_banner)
                    .transition(DrawableTransitionOptions.withCrossFade()).into(img)
            }
        }

        val episodeSeason = video.seasonNumber
        val info = activity.playbackInfo
        // Prefetching only runs for debrid episodes that have a known season, episode number and
        // IMDb id.
        if (info.source == PlaybackSource.DEBRID && info.contentType == ContentType.EPISODE) {
            val currentSeason = info.seasonNumber
            val currentEpisode = info.episodeNumber
            if (currentSeason != null && currentEpisode != null) {
                val imdbId = activity.currentImdbId().takeIf { it.isNotBlank() }
                if (imdbId != null) {
                    // This resolves to the next episode's season when it is not earlier than the
                    // current one, and to the current season otherwise.
                    val seasonForLookup = if (episodeSeason >= currentSeason) episodeSeason else null ?: currentSeason
                    // Example: current S2E5 with next S2E6 gives 6, and next S3E1 gives 1. Any
                    // other combination, such as next S1E9, falls back to 5 + 1 = 6.
                    val episodeNumber = if (episodeSeason == currentSeason && nextEp > currentEpisode) {
                        nextEp
                    } else if (episodeSeason > currentSeason) {
                        nextEp
                    } else {
                        currentEpisode + 1
                    }
                    val loader = activity.playerViewModel()
                    val showTitle = info.seriesName
                    val seriesId = info.seriesId ?: info.fallbackSeriesId
                    val playbackContext = activity.playbackContext()
                    // The key "imdb:season:episode" deduplicates requests, so an identical query
                    // never relaunches the load.
                    val key = "$imdbId:$seasonForLookup:$episodeNumber"
                    if (loader.currentQuery != key) {
                        loader.currentQuery = key
                        loader.playbackJob?.cancel()
                        // Any earlier job is cancelled first, so only the latest next-episode load
                        // runs on the IO dispatcher.
                        loader.playbackJob = loader.viewModelScope.launch(Dispatchers.IO) {
                            loader.loadNextEpisode(imdbId, seasonForLookup, episodeNumber, showTitle, playbackContext, seriesId)
                        }
                    }
                }
            }
        }

        val durationMs1 = activity.player?.duration ?: 0L
        val positionMs1 = activity.player?.currentPosition ?: 0L
        val remainingMs = durationMs1 - positionMs1
        // The countdown is the time left, held between 5 and 90 seconds. Example: 2,000 ms left
        // gives 5,000; 30,000 gives 30,000; 120,000 gives 90,000.
        val countdownMs = remainingMs.coerceIn(5000L, 90000L)

        countDownTimer?.cancel()
        countDownTimer = EpisodeCountdownTimer(countdownMs, this).start()

        // The controller is hidden and the player view made unfocusable so the overlay's buttons
        // can take focus.
        playerView.hideController()
        playerView.isFocusable = false
        // Focus is claimed only when no one owns it or the prompt already does. If posting the
        // focus task fails, the claim is released.
        if (FocusOwner.current == null || FocusOwner.current == "PLAYER_NEXT_EP") {
            FocusOwner.current = "PLAYER_NEXT_EP"
            try {
                rootView?.post(NextEpisodeFocusTask(this, 0))
            } catch (e: Exception) {
                FocusOwner.current = null
            }
        }
    }

    /**
     * Gives the focus claim back only if the prompt holds it. transferFocus brings the controls
     * back and focuses the player view.
     */
    fun hide(transferFocus: Boolean) {
        isVisible = false
        overlayView?.visibility = View.GONE
        countDownTimer?.cancel()
        playerView.isFocusable = true
        if (FocusOwner.current == "PLAYER_NEXT_EP") FocusOwner.current = null
        if (transferFocus) { playerView.showController(); playerView.requestFocus() }
    }

    fun attachPlayer() {
        val activity = playbackHost.activity
        val exo = activity.player ?: return
        // For the same player, only the message is rescheduled, which matters when its duration is
        // now known.
        if (exo === player) {
            schedulePendingMessage()
            return
        }
        // On a player switch, the old message and listener are removed before the new player is
        // bound.
        cancelPendingMessage()
        player?.let { it.removeListener(playerListener) }
        player = exo
        exo.addListener(playerListener)
        schedulePendingMessage()
        // The once-a-second check (PlayerTaskRunnable 23) catches a playlist that loads after the trigger passed.
        handler.removeCallbacks(autoHideRunnable)
        handler.post(autoHideRunnable)
    }

    fun schedulePendingMessage() {
        val exo = player ?: return
        // Any previous message is always cancelled first, so at most one is pending.
        cancelPendingMessage()
        if (!playbackHost.isNextEpisodeEnabled() || isAutoShown || isVisible) return
        val duration = exo.duration
        // An unknown or non-positive duration schedules nothing; a later call is needed once it is
        // known.
        if (duration <= 0 || duration == C.TIME_UNSET) return
        val thresholdMs = 90000L
        // Example: duration 2,400,000 ms triggers at 2,310,000 ms. A 60,000 ms clip gives -30,000,
        // clamped to 0. The upper bound of duration - 1 keeps the trigger before the end.
        val triggerAt = (duration - thresholdMs).coerceIn(0L, duration - 1L)
        // When playback is already past the trigger, the message is skipped and the check runs at
        // once.
        if (exo.currentPosition >= triggerAt) {
            maybeShowNextEpisode()
            return
        }
        val target = PlayerCallbacks(this, 7)
        val msg = exo.createMessage(target)
        // Delivery on the main looper lets the callback update views directly.
        msg.setLooper(Looper.getMainLooper())
        msg.setPosition(triggerAt)
        pendingMessage = msg
        msg.send()
    }
}
