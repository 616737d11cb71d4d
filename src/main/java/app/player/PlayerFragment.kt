/*
 * Sets up and runs the player screen's controls. setupControls styles the control buttons and
 * wires the time bar, click handlers, volume bar and D-pad focus chain according to the session's
 * content type. It then builds the next-episode prompt and the episode browser and launches the
 * episode and session collectors. Touches go through onTouchEvent, which feeds the optional
 * gesture detector and resets the shared gesture fields at the start and end of each touch.
 * mainHandler is shared by the delayed controller hide and showToast, and clearing it in either
 * place cancels the other's pending work.
 */
package app.player

import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.PlayerView

import app.series.FocusEffectListener
import app.playlist.PlaylistSource
import app.seek.SeekFocusListener
import androidx.core.view.isVisible
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.player.stabilized.VodSeekOverlay
import kotlinx.coroutines.launch

class PlayerFragment : InjectedFragmentBase() {
    /**
     * Stays null on layouts that use D-pad focus, so onTouchEvent then only resets state and
     * schedules the controller hide.
     */
    var gestureDetector: GestureDetector? = null
    /**
     * Built by showToast on its first call that finds a parent to attach to, then reused for every
     * later message.
     */
    var toastView: TextView? = null
    /**
     * gestureOffset, gestureMode, gestureIndex and gestureValue are cleared on ACTION_DOWN and
     * again on ACTION_UP or ACTION_CANCEL, so each touch starts from NONE, 0 and -1.
     */
    var gestureOffset = 0f
    var gestureMode = GestureMode.NONE
    /**
     * Both onTouchEvent and showToast clear everything queued here, so it holds at most one
     * pending controller hide at a time.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Posted on the toast view itself, never on mainHandler, so clearing mainHandler does not
     * cancel it.
     */
    val hideToast = Runnable { toastView?.visibility = View.GONE }
    var gestureIndex = -1
    var gestureValue = -1f

    override fun onTouchEvent(event: MotionEvent) {
        // The detector sees every event before the resets below, including the DOWN that begins a
        // touch.
        gestureDetector?.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                gestureMode = GestureMode.NONE
                gestureOffset = 0f
                gestureIndex = -1
                gestureValue = -1f
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                gestureMode = GestureMode.NONE
                gestureOffset = 0f
                gestureIndex = -1
                gestureValue = -1f
                // Clearing the queue first restarts the hide timer: with releases at 0 ms and at
                // 500 ms, the controller hides at 1200 ms, not at 700 ms.
                mainHandler.removeCallbacksAndMessages(null)
                mainHandler.postDelayed({ playerView.hideController() }, 700L)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startSession(savedInstanceState)
    }

    /**
     * Can run more than once. Each call sets the click listeners again and builds a new
     * NextEpisodeController. The gesture detector is created only on the first call, and the
     * progress runnable is removed before it is reposted.
     */
    override fun setupControls(arg: String) {
        playerView.useController = true
        playerView.controllerAutoShow = true
        playerView.controllerHideOnTouch = true

        // Touch gestures are set up only where the ui_uses_dpad_focus resource is false.
        if (!resources.getBoolean(R.bool.ui_uses_dpad_focus) && gestureDetector == null) {
            gestureDetector = GestureDetector(requireContext(), GestureHandler(this, 1))
        }

        // Keeps the last frame on screen when the player is reset, instead of clearing the view.
        playerView.setKeepContentOnPlayerReset(true)
        playerView.setControllerVisibilityListener(
            PlayerView.ControllerVisibilityListener { visibility ->
                this.updateSubtitlePadding(visibility == View.VISIBLE)
            }
        )

        // With no player yet, the view keeps whatever player it already had.
        exoPlayer?.let { player ->
            playerView.player = player
        }

        bindSession(arg)

        // The same alpha, scale, focus listener and touch listener go on each of the eleven
        // controls below; an id missing from the layout is skipped by the null-safe lookup.
        playerView.findViewById<View?>(R.id.exo_rew)?.apply {
            alpha = 0.7f
            scaleX = 1f
            scaleY = 1f
            onFocusChangeListener = FocusEffectListener(3L.toInt())
            setOnTouchListener(FocusScaleTouchListener())
        }
        playerView.findViewById<View?>(R.id.exo_play)?.apply {
            alpha = 0.7f
            scaleX = 1f
            scaleY = 1f
            onFocusChangeListener = FocusEffectListener(3L.toInt())
            setOnTouchListener(FocusScaleTouchListener())
        }
        playerView.findViewById<View?>(R.id.exo_pause)?.apply {
            alpha = 0.7f
            scaleX = 1f
            scaleY = 1f
            onFocusChangeListener = FocusEffectListener(3L.toInt())
            setOnTouchListener(FocusScaleTouchListener())
        }
        playerView.findViewById<View?>(R.id.exo_ffwd)?.apply {
            alpha = 0.7f
            scaleX = 1f
            scaleY = 1f
            onFocusChangeListener = FocusEffectListener(3L.toInt())
            setOnTouchListener(FocusScaleTouchListener())
        }
        playerView.findViewById<View?>(R.id.btn_aspect_ratio)?.apply {
            alpha = 0.7f
            scaleX = 1f
            scaleY = 1f
            onFocusChangeListener = FocusEffectListener(3L.toInt())
            setOnTouchListener(FocusScaleTouchListener())
        }
        playerView.findViewById<View?>(R.id.btn_next_episode)?.apply {
            alpha = 0.7f
            scaleX = 1f
            scaleY = 1f
            onFocusChangeListener = FocusEffectListener(3L.toInt())
            setOnTouchListener(FocusScaleTouchListener())
        }
        playerView.findViewById<View?>(R.id.btn_player_audio)?.apply {
            alpha = 0.7f
            scaleX = 1f
            scaleY = 1f
            onFocusChangeListener = FocusEffectListener(3L.toInt())
            setOnTouchListener(FocusScaleTouchListener())
        }
        playerView.findViewById<View?>(R.id.btn_player_language)?.apply {
            alpha = 0.7f
            scaleX = 1f
            scaleY = 1f
            onFocusChangeListener = FocusEffectListener(3L.toInt())
            setOnTouchListener(FocusScaleTouchListener())
        }
        playerView.findViewById<View?>(R.id.btn_player_subtitles)?.apply {
            alpha = 0.7f
            scaleX = 1f
            scaleY = 1f
            onFocusChangeListener = FocusEffectListener(3L.toInt())
            setOnTouchListener(FocusScaleTouchListener())
        }
        playerView.findViewById<View?>(R.id.btn_player_volume)?.apply {
            alpha = 0.7f
            scaleX = 1f
            scaleY = 1f
            onFocusChangeListener = FocusEffectListener(3L.toInt())
            setOnTouchListener(FocusScaleTouchListener())
        }
        playerView.findViewById<View?>(R.id.volume_progress)?.apply {
            alpha = 0.7f
            scaleX = 1f
            scaleY = 1f
            onFocusChangeListener = FocusEffectListener(3L.toInt())
            setOnTouchListener(FocusScaleTouchListener())
        }

        // Seek bar wiring: key handling, step size, scrub and focus listeners, progress updates
        val playbackOverlay = playbackOverlayLazy.value
        val progressUpdater = playbackOverlay.updateRunnable
        val overlayHost = playbackOverlay.activity
        val overlayHandler = playbackOverlay.uiHandler
        // The seek overlay view is stored on playbackOverlay before the time bar listeners that
        // receive playbackOverlay are attached.
        playbackOverlay.seekOverlay = overlayHost.playerView.findViewById<VodSeekOverlay>(R.id.vod_seek_overlay)
        val progressView: View? = overlayHost.playerView.findViewById<DefaultTimeBar>(R.id.exo_progress)
        progressView?.setOnKeyListener(TimeBarKeyListener(0, playbackOverlay, progressView))
        val timeBar = overlayHost.playerView.findViewById<DefaultTimeBar?>(R.id.exo_progress)
        // Each D-pad step on the time bar moves playback by 10000 ms.
        timeBar?.setKeyTimeIncrement(10000L)
        timeBar?.addListener(SeekListener(playbackOverlay))
        timeBar?.setOnFocusChangeListener(SeekFocusListener(playbackOverlay, 3))
        // Removing before posting leaves a single copy of the progress runnable in the queue, even
        // when setupControls runs again.
        overlayHandler.removeCallbacks(progressUpdater)
        overlayHandler.post(progressUpdater)

        val session = playbackSession
        val contentType = session.contentType
        // SERIES and EPISODE both count as series, MOVIE gets the sources button, and any other
        // type gets neither set of extra buttons.
        val isSeries = contentType == ContentType.SERIES || contentType == ContentType.EPISODE
        val controls = playerViewsLazy.value
        val isMovie = session.contentType == ContentType.MOVIE
        val controlsRoot = controls.playerView

        // Every control uses the shared PlayerControlClickListener with its own integer: 0 and 5
        // to 11 here, and 1 to 4 below. The integer is the only thing that tells the clicks apart.
        controlsRoot.findViewById<View?>(R.id.btn_player_audio)?.setOnClickListener(
            PlayerControlClickListener(controls, 0)
        )
        controlsRoot.findViewById<View?>(R.id.btn_player_language)?.setOnClickListener(
            PlayerControlClickListener(controls, 5)
        )
        controlsRoot.findViewById<View?>(R.id.btn_player_subtitles)?.setOnClickListener(
            PlayerControlClickListener(controls, 6)
        )
        controlsRoot.findViewById<View?>(R.id.btn_aspect_ratio)?.setOnClickListener(
            PlayerControlClickListener(controls, 7)
        )
        controlsRoot.findViewById<View?>(R.id.exo_play)?.setOnClickListener(
            PlayerControlClickListener(controls, 8)
        )
        controlsRoot.findViewById<View?>(R.id.exo_pause)?.setOnClickListener(
            PlayerControlClickListener(controls, 9)
        )
        controlsRoot.findViewById<View?>(R.id.exo_rew)?.setOnClickListener(
            PlayerControlClickListener(controls, 10)
        )
        controlsRoot.findViewById<View?>(R.id.exo_ffwd)?.setOnClickListener(
            PlayerControlClickListener(controls, 11)
        )

        val viewNext = controlsRoot.findViewById<View?>(R.id.btn_next_episode)
        val viewPrev = controlsRoot.findViewById<View?>(R.id.btn_prev_episode)
        val viewEpisodes = controlsRoot.findViewById<View?>(R.id.btn_episodes)

        // Visibility is set on every call, so the series buttons are hidden whenever the type is
        // not SERIES or EPISODE, even if listeners were attached earlier.
        viewNext?.isVisible = isSeries
        viewPrev?.isVisible = isSeries
        viewEpisodes?.isVisible = isSeries

        if (isSeries) {
            viewNext?.setOnClickListener(PlayerControlClickListener(controls, 1))
            viewPrev?.setOnClickListener(PlayerControlClickListener(controls, 2))
            viewEpisodes?.setOnClickListener(PlayerControlClickListener(controls, 3))
        }

        val sourcesButton = controlsRoot.findViewById<View?>(R.id.btn_player_sources)
        sourcesButton?.isVisible = isMovie
        if (isMovie) {
            sourcesButton?.setOnClickListener(PlayerControlClickListener(controls, 4))
        }

        val volumeControls = playerViewsLazy.value
        // A null service leaves the volume bar and mute button without listeners.
        val audioManager = requireContext().getSystemService("audio") as? AudioManager
        val volumeRoot = volumeControls.playerView
        val volumeSeekBar = volumeRoot.findViewById<SeekBar?>(R.id.volume_progress)
        volumeSeekBar?.let { seekBar ->
            val muteButton = volumeRoot.findViewById<ImageButton?>(R.id.btn_player_volume)
            if (audioManager != null) {
                // The bar's range is the stream's own volume steps, so progress maps one to one
                // onto the volume index: with a maximum of 15 and a current volume of 6, the thumb
                // sits at 6 of 15.
                val maxVolume = audioManager.getStreamMaxVolume(3)
                seekBar.max = maxVolume
                seekBar.progress = audioManager.getStreamVolume(3)
                seekBar.setOnSeekBarChangeListener(
                    VolumeSeekListener(audioManager, maxVolume, muteButton)
                )
                muteButton?.setOnClickListener(
                    VolumeToggleClick(audioManager, maxVolume, seekBar, muteButton)
                )
            }
        }

        // D-pad focus order of the control row depends on the content type
        val overlay = playbackOverlayLazy.value
        if (isSeries) {
            // In each call the second and third ids are the controls on either side of the first
            // one. The chain runs rew, prev, play or pause, next, ffwd, episodes, audio, and rew
            // names itself as its outer neighbour.
            PlaybackOverlay.linkFocus(overlay, R.id.exo_rew, R.id.exo_rew, R.id.btn_prev_episode)
            PlaybackOverlay.linkFocus(overlay, R.id.btn_prev_episode, R.id.exo_rew, R.id.exo_play)
            PlaybackOverlay.linkFocus(overlay, R.id.exo_play, R.id.btn_prev_episode, R.id.btn_next_episode)
            PlaybackOverlay.linkFocus(overlay, R.id.exo_pause, R.id.btn_prev_episode, R.id.btn_next_episode)
            PlaybackOverlay.linkFocus(overlay, R.id.btn_next_episode, R.id.exo_play, R.id.exo_ffwd)
            PlaybackOverlay.linkFocus(overlay, R.id.exo_ffwd, R.id.btn_next_episode, R.id.btn_episodes)
            PlaybackOverlay.linkFocus(overlay, R.id.btn_episodes, R.id.exo_ffwd, R.id.btn_player_audio)
            PlaybackOverlay.linkFocus(overlay, R.id.btn_player_audio, R.id.btn_episodes, R.id.btn_player_subtitles)
        } else {
            // Here the type is read from the overlay's session rather than from playbackSession.
            val overlayContentType = overlay.session.contentType
            if (overlayContentType == ContentType.MOVIE) {
                // The movie chain inserts the sources button between ffwd and audio; the chain
                // below it goes straight from ffwd to audio.
                PlaybackOverlay.linkFocus(overlay, R.id.exo_rew, R.id.exo_rew, R.id.exo_play)
                PlaybackOverlay.linkFocus(overlay, R.id.exo_play, R.id.exo_rew, R.id.exo_ffwd)
                PlaybackOverlay.linkFocus(overlay, R.id.exo_pause, R.id.exo_rew, R.id.exo_ffwd)
                PlaybackOverlay.linkFocus(overlay, R.id.exo_ffwd, R.id.exo_play, R.id.btn_player_sources)
                PlaybackOverlay.linkFocus(overlay, R.id.btn_player_sources, R.id.exo_ffwd, R.id.btn_player_audio)
                PlaybackOverlay.linkFocus(overlay, R.id.btn_player_audio, R.id.btn_player_sources, R.id.btn_player_subtitles)
            } else {
                PlaybackOverlay.linkFocus(overlay, R.id.exo_rew, R.id.exo_rew, R.id.exo_play)
                PlaybackOverlay.linkFocus(overlay, R.id.exo_play, R.id.exo_rew, R.id.exo_ffwd)
                PlaybackOverlay.linkFocus(overlay, R.id.exo_pause, R.id.exo_rew, R.id.exo_ffwd)
                PlaybackOverlay.linkFocus(overlay, R.id.exo_ffwd, R.id.exo_play, R.id.btn_player_audio)
                PlaybackOverlay.linkFocus(overlay, R.id.btn_player_audio, R.id.exo_ffwd, R.id.btn_player_subtitles)
            }
        }
        // Both links are shared by every chain: subtitles and aspect ratio end the row, and aspect
        // ratio names itself on its far side.
        PlaybackOverlay.linkFocus(overlay, R.id.btn_player_subtitles, R.id.btn_player_audio, R.id.btn_aspect_ratio)
        PlaybackOverlay.linkFocus(overlay, R.id.btn_aspect_ratio, R.id.btn_player_subtitles, R.id.btn_aspect_ratio)

        val hostActivity = activity()
        // A fresh controller replaces nextEpisodeController on each call, reading playlist data
        // through a PlaylistSource built on this fragment.
        val controller = NextEpisodeController(
            hostActivity,
            playerView,
            PlaylistSource(this)
        )
        nextEpisodeController = controller
        // Bind the next-episode prompt views once
        if (controller.overlayView == null) {
            // The prompt is looked up on the host activity, not on playerView. Without it, the
            // controller keeps null views and gets no click listeners.
            val promptView = hostActivity.findViewById<View?>(R.id.view_next_episode_prompt)
            if (promptView != null) {
                controller.overlayView = promptView
                controller.posterImage = promptView.findViewById<ImageView>(R.id.iv_next_episode_thumb)
                controller.metaText = promptView.findViewById<TextView>(R.id.tv_next_episode_title)
                controller.titleText = promptView.findViewById<TextView>(R.id.tv_countdown_seconds)
                controller.playButton = promptView.findViewById(R.id.btn_play_now)
                controller.cancelButton = promptView.findViewById(R.id.btn_cancel)
                // rootView points at the play button, not at the prompt container.
                controller.rootView = controller.playButton
                // The two buttons share CountdownClickListener and differ only by the integer 0 or
                // 1.
                controller.playButton?.setOnClickListener(CountdownClickListener(controller, 0))
                controller.cancelButton?.setOnClickListener(CountdownClickListener(controller, 1))
            }
        }

        val screenState = screenState()
        // The collectors run in the activity's lifecycle scope, so they keep running after this
        // method returns and are cancelled when that lifecycle is destroyed.
        screenState.activity.lifecycleScope.launch {
            screenState.collectEpisodes()
        }
        val sessionBinding = sessionBindingLazy.value
        sessionBinding.activity.lifecycleScope.launch {
            sessionBinding.collectSession()
        }
        val actionState = screenState()
        val activity = actionState.activity
        // The browser is found in the fragment's root view, and choosing an episode there calls
        // openEpisode on the screen state.
        activity.episodeBrowser = EpisodeBrowserController(
            activity.requireView().findViewById(R.id.view_episode_browser),
            actionState::openEpisode
        )
    }

    // Lifts subtitles above the bottom bar while the controller is shown
    fun updateSubtitlePadding(controllerVisible: Boolean) {
        // With no subtitle view, nothing is changed.
        val subtitleView = playerView.subtitleView ?: return
        if (!controllerVisible) {
            // When the controls are hidden, subtitles rest at 0.08 of the view height from the
            // bottom.
            subtitleView.setBottomPaddingFraction(0.08f)
            return
        }
        val bar = playerView.findViewById<View?>(R.id.layout_bottom_bar) ?: return
        val barHeight = bar.height
        val playerViewHeight = playerView.height
        // Both heights are 0 before the first layout, so the fraction is computed only once both
        // views have been measured.
        if (barHeight > 0 && playerViewHeight > 0) {
            // A 120 px bar in a 1080 px view gives 0.111 + 0.02 = 0.131. A 700 px bar in a 1000 px
            // view gives 0.72, which is capped at 0.6.
            val fraction = barHeight.toFloat() / playerViewHeight + 0.02f
            subtitleView.setBottomPaddingFraction(if (fraction > 0.6f) 0.6f else fraction)
            return
        }
        // The listener removes itself after the next layout of the bar and reruns with whether
        // the bar is shown at that time.
        bar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                v.removeOnLayoutChangeListener(this)
                updateSubtitlePadding(v.isShown)
            }
        })
    }

    fun showToast(text: String) {
        var toast = toastView ?: run {
            // If the player view's parent is not a ViewGroup, the method returns without showing
            // anything, and toastView stays null.
            val root = playerView.parent as? ViewGroup ?: return
            TextView(requireContext()).apply {
                background = GradientDrawable().apply {
                    // Corner radius and padding scale with screen density: at density 2, the
                    // radius is 24 px and the padding is 32 px sideways and 16 px vertically.
                    cornerRadius = 12f * resources.displayMetrics.density
                    setColor(-872415232)
                }
                setTextColor(-1)
                textSize = 16f
                val padding = (16f * resources.displayMetrics.density).toInt()
                setPadding(padding, padding / 2, padding, padding / 2)
                // The view starts hidden, and the lines after this block make it visible.
                visibility = View.GONE
                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Centering through FrameLayout params works best when the parent is a
                // FrameLayout, since other parent types ignore this gravity.
                params.gravity = Gravity.CENTER
                root.addView(this, params)
                toastView = this
            }
        }
        toast.text = text
        toast.visibility = View.VISIBLE
        // This also cancels a controller hide queued by a touch release, so showing a toast keeps
        // the controller on screen.
        mainHandler.removeCallbacksAndMessages(null)
        // The toast hides 700 ms after the latest call. The hide is posted on the toast view, as a
        // touch release clears everything queued on mainHandler.
        toast.removeCallbacks(hideToast)
        // Calls at 0 ms and 400 ms show the second text and hide it at 1100 ms, because each call
        // drops the previous hide first.
        toast.postDelayed(hideToast, 700L)
    }
}
