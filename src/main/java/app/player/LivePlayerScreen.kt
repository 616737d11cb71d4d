package app.player

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.browser.CategoryAdapter
import com.debridxtream.tv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The **live** (IPTV) playback front end: the EPG overlay, the live OSD and
 * the channel browser.
 */
class LivePlayerScreen : InjectedFragment() {

    var gestureDetector: GestureDetector? = null

    override fun onTouchEvent(event: MotionEvent) {
        gestureDetector?.onTouchEvent(event)
    }

    /**
     * Back closes one layer per press, in priority order: the favorites panel, then the channel
     * browser, then the EPG home. Returns false only when none of them is open.
     */
    override fun handleBackPress(): Boolean {
        val favorites = liveOsd?.favoritesController
        return when {
            favorites != null && favorites.state != ControlsMode.NONE -> {
                // BOTH needs closeBoth; a single open pane is closed with close(true).
                if (favorites.state == ControlsMode.BOTH)
                    favorites.closeBoth()
                else
                    favorites.close(true)
                true
            }
            viewModel.browserState.value.isVisible -> { viewModel.updateBrowser(null, false); true }
            homeState().isShowing || homeState().visibility != EpgVisibility.HIDDEN -> {
                homeState().hide(); true
            }
            else -> false
        }
    }

    /**
     * The stream URL is passed only when rl.t_2.a0 returns non-null for it; otherwise the
     * now-playing entry gets a null URL.
     */
    override fun startPlayback() {
        playerView.useController = false
        viewModel.setNowPlaying(
            session.title,
            session.streamUrl?.takeIf { rl.t_2.a0(it) != null },
        )
        val state = stateLazy.value
        state.owner.lifecycleScope.launch { state.observeVideoSize() }
        val state1 = stateLazy.value
        state1.owner.lifecycleScope.launch { state1.observeAspectRatio() }
    }

    /**
     * Returns false only when no player is ready. Otherwise returns true, even when a frame was
     * already captured for this session and nothing new is taken.
     */
    override fun captureFrame(): Boolean {
        if (!playerReady.value || player == null) return false
        if (!session.frameCaptured) {
            // The flag is set before capturing, so repeated calls take at most one frame per
            // session. Every branch below calls finishCapture exactly once, with null on failure.
            session.frameCaptured = true
            val onFrame: (Bitmap?) -> Unit = { bmp -> finishCapture(bmp) }
            when (val surface = playerView.videoSurfaceView) {
                is TextureView -> onFrame(runCatching { surface.bitmap }.getOrNull())
                is SurfaceView -> {
                    val width = surface.width
                    val height = surface.height
                    // Bitmap.createBitmap throws for a zero width or height, so an unlaid-out
                    // surface reports null instead.
                    if (width > 0 && height > 0) {
                        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                        try {
                            // PixelCopy is asynchronous. The result arrives on the main looper,
                            // and the bitmap is kept only on SUCCESS.
                            PixelCopy.request(
                                surface,
                                bitmap,
                                { result -> onFrame(if (result == PixelCopy.SUCCESS) bitmap else null) },
                                Handler(Looper.getMainLooper()),
                            )
                        } catch (e: Exception) {
                            Log.w(
                                "PlayerActivity",
                                "PixelCopy frame capture failed: " + e.javaClass.simpleName,
                                e,
                            )
                            onFrame(null)
                        }
                    } else {
                        onFrame(null)
                    }
                }
                else -> onFrame(null)
            }
        }
        return true
    }

    override fun initOverlay() {
        val overlay = overlayLazy.value
        // A chip state that is already set is kept; the loading state is only a starting value.
        if (overlay.chipState == null) {
            overlay.chipState = EpgChipState(isLoading = true)
        }
        if (liveOsd == null) setChromeVisible(false)
    }

    override fun showChannelOsd(channel: String) {
        // Views are looked up once, the first time an OSD is shown; epgOverlay being non-null
        // marks them as bound.
        if (epgOverlay == null) {
            epgOverlay = findViewById(R.id.epg_overlay)
            channelLogo = findViewById(R.id.img_channel_logo) as ImageView
            channelNumber = findViewById(R.id.tv_channel_number) as TextView
            channelName = findViewById(R.id.tv_channel_name) as TextView
            // The overlay state owns the overlay's remaining views; bind
            // them once now that the overlay is in the hierarchy.
            val overlay = overlayLazy.value
            val overlayHost = overlay.host
            overlay.nowTitle = overlayHost.findViewById(R.id.tv_now_title) as TextView
            overlay.nowTime = overlayHost.findViewById(R.id.tv_now_time) as TextView
            overlay.nowProgress = overlayHost.findViewById(R.id.progress_now) as ProgressBar
            overlay.epgStatus = overlayHost.findViewById(R.id.tv_epg_status) as TextView
            overlay.nowCardTime = overlayHost.findViewById(R.id.tv_now_card_time) as TextView
            overlay.nowCardTitle = overlayHost.findViewById(R.id.tv_now_card_title) as TextView
            overlay.next1Card = overlayHost.findViewById(R.id.card_next_1)
            overlay.next1Time = overlayHost.findViewById(R.id.tv_next_1_time) as TextView
            overlay.next1Title = overlayHost.findViewById(R.id.tv_next_1_title) as TextView
            overlay.next2Card = overlayHost.findViewById(R.id.card_next_2)
            overlay.next2Time = overlayHost.findViewById(R.id.tv_next_2_time) as TextView
            overlay.next2Title = overlayHost.findViewById(R.id.tv_next_2_title) as TextView
            overlay.next3Card = overlayHost.findViewById(R.id.card_next_3)
            overlay.next3Time = overlayHost.findViewById(R.id.tv_next_3_time) as TextView
            overlay.next3Title = overlayHost.findViewById(R.id.tv_next_3_title) as TextView
            session.currentChannel?.let { updateChannelInfo(it) }
            // A chip state set before these views existed, such as the loading state from
            // initOverlay, is applied now that they are bound.
            val overlay1 = overlayLazy.value
            overlay1.chipState?.let { overlay1.applyChipState(it) }
        }

        // Live-specific overlay layer
        val coordinator = osdCoordinator()
        val host = coordinator.host
        // The live OSD, its refresh loop, the guide jobs and the observers are all created once
        // per host. Running this again would launch duplicate collectors.
        if (host.liveOsd == null) {
            val osdView = host.findViewById(R.id.view_live_osd)
            val osd = LiveOsdController(
                osdView,
                host.playerView,
                { coordinator.toggleSubtitles() },
                { coordinator.pinChannel() },
            )
            osdView.visibility = View.VISIBLE
            // Removing before posting keeps a single refresh loop running.
            osd.handler.removeCallbacks(osd.refreshTask)
            osd.handler.post(osd.refreshTask)
            osd.setTracks(false, true, false)
            host.liveOsd = osd
            val guide = host.viewModel.guide
            // Only one periodic guide refresh job is started.
            if (guide.refreshJob == null) {
                guide.refreshJob = guide.scope.launch(Dispatchers.IO) { guide.refreshPeriodically() }
            }
            val guide1 = host.viewModel.guide
            // Channels are loaded only when none are held yet.
            if (guide1.channels.value.isEmpty()) {
                guide1.scope.launch(Dispatchers.IO) { guide1.loadChannels() }
            }
            host.lifecycleScope.launch { coordinator.observePaused() }
            host.lifecycleScope.launch { coordinator.observeSubtitles() }
            host.lifecycleScope.launch { coordinator.observeCcEnabled() }
            host.lifecycleScope.launch { coordinator.observeDuration() }
        }

        updateChannelInfo(channel)
        liveOsd?.show()

        // Touch gestures are only needed where the chrome isn't D-pad-driven
        if (!resources.getBoolean(R.bool.ui_uses_dpad_focus)) {
            // The detector is created once and reused by onTouchEvent.
            if (gestureDetector == null) gestureDetector = GestureDetector(
                requireContext(),
                LiveGestureListener(this, 0),
            )
        }
    }

    override fun adoptPreloadedPlayer(streamUrl: String): Boolean {
        // take consumes the preloaded player for this URL. No player is adopted until playerReady
        // is true.
        val preloaded: ExoPlayer? =
            if (playerReady.value) PreloadedPlayers.take(streamUrl) else null
        if (preloaded == null) return false
        session.playbackFailed = false
        session.retrying = false
        handler.removeCallbacks(pendingTask)
        session.playerAttached = true
        session.playerReleased = false
        playerView.player = preloaded
        preloaded.volume = 1.0f
        preloaded.setAudioAttributes(
            AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build(),
            true,
        )
        player = preloaded
        requireContext()
        onStreamStarted(streamUrl)
        val frame = PreloadedPlayers.lastFrame
        // The preview frame is cleared once read, so it covers only this adoption.
        PreloadedPlayers.lastFrame = null
        if (frame != null) {
            // Cover the surface with the preview's last frame until the
            // adopted player renders its own.
            val activity = requireActivity()
            val current = player
            val cover = ImageView(activity)
            cover.setImageBitmap(frame)
            cover.scaleType = ImageView.ScaleType.CENTER_CROP
            // Opaque black fills the margins that CENTER_CROP can leave while the frame loads.
            cover.setBackgroundColor(-16777216)
            // -1 is MATCH_PARENT, so the cover spans the whole content area.
            activity.addContentView(cover, ViewGroup.LayoutParams(-1, -1))
            var coverRemoved = false
            // Both the listener and the timeout call this; the flag makes the second call a no-op.
            val removeCover: () -> Unit = {
                if (!coverRemoved) {
                    coverRemoved = true
                    (cover.parent as? ViewGroup)?.removeView(cover)
                }
            }
            if (current == null) {
                removeCover()
                return true
            }
            val listener = CoverRemovalListener(current, removeCover)
            current.addListener(listener)
            // After 800 ms the cover is removed even if no frame has rendered, and the listener is
            // detached.
            handler.postDelayed({
                current.removeListener(listener)
                removeCover()
            }, 800L)
        }
        return true
    }

    override fun bindChannelBrowser() {
        // Sync the browser to the current session each time it opens
        viewModel.syncSession(
            session.channelName,
            session.streamUrl,
            session.group ?: preferences().defaultGroup(),
            fallbackLogo,
        )

        val display = browserHolder.value
        val scope = lifecycleScope
        val onBrowserAction = ::handleBrowserAction
        val state = viewModel.browserState
        // The session sync above still runs when the browser view is absent.
        val view = display.root.findViewById<View>(R.id.view_channel_browser) ?: return
        val categoryRecycler = view.findViewById<RecyclerView>(R.id.rv_browser_categories)
        val channelRecycler = view.findViewById<RecyclerView>(R.id.rv_browser_channels)
        val loadingView = view.findViewById<View>(R.id.pb_browser_loading)
        val emptyView = view.findViewById<View>(R.id.tv_browser_empty)

        // Clock in the hero panel
        view.findViewById<TextView>(R.id.tv_browser_clock).text =
            SimpleDateFormat("h:mm a", Locale.getDefault()).format(Date())

        // Adapters are rebuilt on every bind. Each list's second callback moves focus to the other
        // list.
        display.categoryAdapter = CategoryAdapter(
            { onBrowserAction(it) },
            { display.moveFocusTo(channelRecycler) },
        )
        categoryRecycler.layoutManager = LinearLayoutManager(view.context)
        categoryRecycler.adapter = display.categoryAdapter
        display.channelAdapter = ChannelAdapter(
            { display.onChannelClick(it) },
            { display.moveFocusTo(categoryRecycler) },
        )
        channelRecycler.layoutManager = GridLayoutManager(view.context, 4)
        channelRecycler.adapter = display.channelAdapter
        scope.launch {
            display.collectState(state, view, channelRecycler, loadingView, emptyView)
        }
    }
}
