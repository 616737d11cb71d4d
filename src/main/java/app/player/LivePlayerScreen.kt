package app.player

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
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
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.browser.CategoryAdapter
import app.settings2.IptvSettings
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import io.body.ConcatState
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import prefs.LocalCache

/**
 * The **live** (IPTV) playback front end: the EPG overlay, the live OSD and
 * the channel browser.
 */
class LivePlayerScreen : InjectedFragment() {

    var gestureDetector: GestureDetector? = null

    // The live screen's state: its data, the zap list, the OSD and the EPG card.
    lateinit var viewModel: LivePlayerViewModel
    val zapState = ZapController()
    var liveOsd: LiveOsdController? = null
    var epgOverlay: View? = null
    var channelLogo: ImageView? = null
    var channelNumber: TextView? = null
    var channelName: TextView? = null
    val epgBinder: Lazy<EpgBinder> = lazy { EpgBinder(this, session) }
    val overlayLazy: Lazy<EpgBinder> get() = epgBinder
    val fallbackOverlay: View? get() = epgOverlay
    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    val pendingTask: Runnable get() = switchTimeoutTask
    val switchController by lazy { SeamlessSwitchController(this, session, uiHandler, switchTimeoutTask) }
    val browserHolder by lazy { ChannelBrowser(requireView(), this) }
    val numberEntry = NumberEntry()
    var isReleasing = false
    var isStopped = false
    var switchMetrics: SwitchMetrics? = SwitchMetrics()
    /** The live TV screen shares its preview player (DependencyFactory 11): only then is one adopted or handed back with a frame. */
    val playerReady: Boolean get() = seamlessSwitchEnabled
    val fallbackLogo: String? get() = session.logoUrl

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
            liveOsd?.remoteController?.visible == true -> {
                liveOsd?.remoteController?.hide(true); true
            }
            homeState().isShowing || homeState().visibility != EpgVisibility.HIDDEN -> {
                homeState().hide(); true
            }
            else -> false
        }
    }

    /**
     * The stream URL is passed only when it parses as an HTTP URL; otherwise the
     * now-playing entry gets a null URL.
     */
    override fun startPlayback() {
        playerView.useController = false
        viewModel.setNowPlaying(
            session.title,
            session.streamUrl?.takeIf { it.toHttpUrlOrNull() != null },
        )
    }

    /** A recovery's new player too lifts the zap backdrop on its first frame and marks the bug's picture size. */
    override fun onNewPlayer(player: ExoPlayer) {
        frameListener?.let { player.addListener(it) }
        player.addListener(videoSizeListener)
    }

    /**
     * Returns false only when no player is ready. Otherwise returns true, even when a frame was
     * already captured for this session and nothing new is taken.
     */
    override fun captureFrame(): Boolean {
        if (!playerReady || player == null) return false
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
                                PixelCopyCallback(onFrame, bitmap),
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
            overlay.currentTitleView = overlayHost.findViewById(R.id.tv_now_title) as TextView
            overlay.currentTimeView = overlayHost.findViewById(R.id.tv_now_time) as TextView
            overlay.progressBar = overlayHost.findViewById(R.id.progress_now) as ProgressBar
            overlay.statusView = overlayHost.findViewById(R.id.tv_epg_status) as TextView
            overlay.timeRangeView = overlayHost.findViewById(R.id.tv_now_card_time) as TextView
            overlay.nextTitleView = overlayHost.findViewById(R.id.tv_now_card_title) as TextView
            overlay.firstRowView = overlayHost.findViewById(R.id.card_next_1)
            overlay.firstTimeView = overlayHost.findViewById(R.id.tv_next_1_time) as TextView
            overlay.firstTitleView = overlayHost.findViewById(R.id.tv_next_1_title) as TextView
            overlay.secondRowView = overlayHost.findViewById(R.id.card_next_2)
            overlay.secondTimeView = overlayHost.findViewById(R.id.tv_next_2_time) as TextView
            overlay.secondTitleView = overlayHost.findViewById(R.id.tv_next_2_title) as TextView
            overlay.thirdRowView = overlayHost.findViewById(R.id.card_next_3)
            overlay.thirdTimeView = overlayHost.findViewById(R.id.tv_next_3_time) as TextView
            overlay.thirdTitleView = overlayHost.findViewById(R.id.tv_next_3_title) as TextView
            session.currentChannel?.let { updateChannelInfo(it) }
            // A chip state set before these views existed, such as the loading state from
            // initOverlay, is applied now that they are bound.
            val overlay1 = overlayLazy.value
            overlay1.chipState?.let { overlay1.applyChipState(it) }
        }

        // Live-specific overlay layer
        val coordinator = osdCoordinator()
        val host = coordinator.host as LivePlayerScreen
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
            osd.host = host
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
            host.lifecycleScope.launch { host.zapState.state.collect(OsdUpdateCollector(coordinator, 1)) }
            host.lifecycleScope.launch { host.viewModel.nowState.collect(OsdUpdateCollector(coordinator, 0)) }
            host.lifecycleScope.launch { host.viewModel.guideEpg.collect { host.showGuidePrograms(it) } }
        }

        updateChannelInfo(channel)
        liveOsd?.show()

        // Touch gestures are only needed where the chrome isn't D-pad-driven
        if (!resources.getBoolean(R.bool.ui_uses_dpad_focus)) {
            // The detector is created once and reused by onTouchEvent.
            if (gestureDetector == null) gestureDetector = GestureDetector(
                requireContext(),
                GestureHandler(this, 0),
            )
        }
    }

    override fun adoptPreloadedPlayer(streamUrl: String): Boolean {
        // take consumes the preloaded player for this URL. No player is adopted until playerReady
        // is true.
        val preloaded: ExoPlayer? =
            if (playerReady) PreloadedPlayers.take(streamUrl) else null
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
        onNewPlayer(preloaded)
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
            cover.setBackgroundColor(Color.BLACK)
            // The cover spans the whole content area.
            activity.addContentView(cover, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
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

        val display = browserHolder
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_live_player, container, false)

    /**
     * Fills the session from the launch intent (the channel, its category and the category's
     * channel ids of the live TV screen), builds the screen's data, then plays the channel (or
     * adopts the live TV screen's shared player) and brings up the OSD; the zap list and the
     * now/next load with it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = fillSession()
        val intent = intent()
        session.streamId = intent.getStringExtra("CONTENT_ID")
        session.epgChannelId = intent.getStringExtra("EPG_CHANNEL_ID")
        session.logoUrl = intent.getStringExtra("CHANNEL_LOGO")
        session.group = intent.getStringExtra("LIVE_CATEGORY_ID")
        session.serverId = intent.getStringExtra("BASE_SERVER_URL")
        session.currentChannel = intent.getStringExtra("CHANNEL_NAME") ?: intent.getStringExtra("STREAM_TITLE")
        viewModel = LivePlayerViewModel(
            xtreamRepository, EpgController(xtreamRepository, requireContext().applicationContext), zapState, lifecycleScope,
            session.group, intent.getStringArrayListExtra("LIVE_CHANNEL_IDS"), session,
        )
        setChannelName(session.currentChannel ?: "")
        initOverlay()
        if (!adoptPreloadedPlayer(url)) playUrl(url, 0L)
        startPlayback()
        showChannelOsd(session.channelName.orEmpty())
        bindChannelBrowser()
        // The star and the drawers show the live favourites, the store the live list's long press toggles.
        lifecycleScope.launch {
            xtreamRepository.observeFavorites("live").collect { rows ->
                zapState.favorites.value = rows.map { it.streamId }.toSet()
                liveOsd?.updateFavorite(session.streamId, zapState.favorites.value)
            }
        }
        if (!session.playerAttached) session.streamUrl?.let { onStreamStarted(it) }
        lifecycleScope.launch { viewModel.categories.collect { liveOsd?.favoritesController?.let { surf -> surf.categoryAdapter.setCategories(it, surf.groupKey, surf.categoryCounts()) } } }
        playerView.requestFocus()
    }

    override fun onStart() {
        super.onStart()
        isStopped = false
    }

    override fun onStop() {
        isStopped = true
        super.onStop()
    }

    override fun onDestroyView() {
        isReleasing = true
        liveOsd?.let { it.handler.removeCallbacksAndMessages(null) }
        handler.removeCallbacks(switchTimeoutTask)
        handler.removeCallbacks(numberTask)
        super.onDestroyView()
    }

    fun findViewById(id: Int): View = requireView().findViewById(id)

    /** The coordinator of the OSD's collectors: this screen with its session. */
    fun osdCoordinator(): SessionHolder = SessionHolder(this, session)

    /** The EPG card's state (shown, hidden). */
    fun homeState(): EpgBinder = epgBinder.value

    /** The player chrome of the live screen is the OSD; it shows or hides with the EPG card. */
    fun setChromeVisible(visible: Boolean) {
        epgOverlay?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Shows the name, number and logo of [channel], the tuned channel, in the EPG card and the OSD. */
    fun updateChannelInfo(channel: String) {
        channelName?.text = channel
        // The zap state is published before its current entry: reading the same state the OSD's
        // collector binds keeps the two from disagreeing.
        val number = zapState.state.value?.zapIndex?.takeIf { it >= 0 }?.let { it + 1 }
        channelNumber?.text = number?.toString() ?: ""
        channelLogo?.let { logo -> Glide.with(logo).load(session.logoUrl).into(logo) }
        liveOsd?.let { osd ->
            osd.channelName = channel
            osd.showChannelNumber(number)
        }
    }

    fun setChannelName(name: String) {
        session.channelName = name
        session.title = name
        session.name = name
        updateChannelInfo(name)
    }

    /** A live stream's media item: its URL, its stream id and the channel name. */
    fun buildMediaItem(url: String): MediaItem = MediaItem.Builder()
        .setUri(Uri.parse(url))
        .setMediaId(session.streamId ?: url)
        .setMediaMetadata(MediaMetadata.Builder().setTitle(session.channelName).build())
        .build()

    /** HLS playlists take longer to start than a plain TS stream. */
    fun computeSwitchTimeout(url: String): Long = if (url.contains(".m3u8")) 12_000L else 8_000L

    /** Before a zap: the new channel has no frame yet and no failure. */
    fun prepareForSwitch() {
        session.playbackFailed = false
        session.retrying = false
        session.hasRenderedFirstFrame = false
    }

    /** The zap backdrop covers the surface until the new channel renders its first frame. */
    fun releaseSurface() {
        session.playerAttached = false
    }

    fun onStreamStarted(url: String) {
        session.streamUrl = url
        iptvSettings.rememberLiveSelection(session.streamId, session.group)
        session.playerAttached = true
        recordRecentChannel()
    }

    /** The channel that plays goes first in the watch history's recent live channels (the TV home's row). */
    fun recordRecentChannel() {
        val id = session.streamId ?: return
        LocalCache(requireContext()).addRecentLiveChannel(
            RecentLiveChannelItem(id, session.channelName.orEmpty(), session.logoUrl, System.currentTimeMillis()))
    }

    /** The exit's frame is taken: the screen closes, handing its player back when it was shared (PlayerAction 1). */
    fun finishCapture(frame: Bitmap?) {
        PlayerAction(this, 1).invoke(frame)
    }

    /** The live TV screen shared its preview player with this screen, which hands it back on exit. */
    val seamlessSwitchEnabled: Boolean get() = intent().getBooleanExtra("SHARED_LIVE_PLAYER", false)
    var analyticsListener: AnalyticsListener? = null

    fun stopUiUpdates() {
        liveOsd?.handler?.removeCallbacksAndMessages(null)
    }

    fun closePlayer(reason: String) {
        Log.d("PlayerActivity", "Closing the live player: $reason")
        releasePlayer()
    }

    fun finishScreen() = requireActivity().finish()

    /** A switch that did not start within its timeout is prepared again. */
    private val switchTimeoutTask = Runnable {
        val current = player ?: return@Runnable
        if (!current.isPlaying) {
            session.retrying = true
            current.prepare()
        }
    }

    /** The first frame of a channel lifts the zap backdrop; a 4K or HD picture marks the bug. */
    var frameListener: Player.Listener? = object : Player.Listener {
        override fun onRenderedFirstFrame() {
            session.hasRenderedFirstFrame = true
            session.playerAttached = true
            handler.removeCallbacks(switchTimeoutTask)
            liveOsd?.let { osd -> osd.zapBackdrop.animate().alpha(0f).setDuration(200L).withEndAction(OverlayRunnable(osd, 7)).start() }
        }
    }

    private val videoSizeListener = object : Player.Listener {
        override fun onVideoSizeChanged(videoSize: VideoSize) {
            val label = when {
                videoSize.height >= 2160 -> "4K"
                videoSize.height >= 720 -> "HD"
                else -> null
            }
            liveOsd?.rootView?.findViewById<TextView>(R.id.live_bug_quality)?.let {
                it.text = label
                it.visibility = if (label == null) View.GONE else View.VISIBLE
            }
        }
    }

    /** Plays the zap list's channel at [index] on the running player. */
    fun playChannelAt(index: Int) {
        zapState.state.value?.channels?.getOrNull(index)?.let { tune(it) }
    }

    /** Tunes [channel] on the running player and reads its now/next. */
    fun tune(channel: ZapChannel) {
        switchController.applyTarget(channel)
        recordRecentChannel()
        lifecycleScope.launch { viewModel.refreshNowNext() }
    }

    /** Channel up (+1) or down (-1): the next channel of the zap list, wrapping at its ends. */
    fun zapBy(delta: Int) {
        zapState.step(delta)?.let { tune(it) }
    }

    /** Plays the tuned channel again from scratch (the OSD's reload). */
    suspend fun reloadStream(streamId: String?, name: String?) {
        val channel = zapState.state.value?.channels?.firstOrNull { it.streamId == streamId }
        if (channel != null) switchController.applyTarget(channel) else session.streamUrl?.let { switchController.switchToUrl(it) }
    }

    /** The guide's programmes arrived: the guide redraws, the surf list gets each channel's programme now. */
    fun showGuidePrograms(programs: Map<String, List<EpgEntity>>) {
        val osd = liveOsd ?: return
        val now = System.currentTimeMillis()
        osd.remoteController.epgCache = programs
        osd.favoritesController.epgByChannel = programs.mapNotNull { (id, list) ->
            list.firstOrNull { it.start <= now && it.stop > now }?.let { id to it }
        }.toMap()
        osd.remoteController.updateEpgRows(false)
    }

    /** The OSD's favourite button: the tuned channel joins or leaves the live favourites (the star follows the store). */
    fun pinChannel() {
        val id = session.streamId ?: return
        val stream = XtreamStream(null, session.channelName, "live", id, session.logoUrl, null, null, null, null, null, null, null, null, null)
        lifecycleScope.launch { ConcatState.toggleFavorite(xtreamRepository, stream) }
    }

    /** A digit typed on the remote: after a pause the channel of that number is played. */
    private val numberTask = Runnable {
        val number = numberEntry.take() ?: return@Runnable
        val index = number - 1
        if (zapState.channelAtNumber(number) != null) playChannelAt(index)
        else liveOsd?.showChannelNumber(zapState.current.value?.let { it.index + 1 })
    }

    /**
     * The remote's keys on the live screen: the guide takes the D-pad while it is open; otherwise
     * channel up/down (and D-pad up/down with no panel open) zap, digits pick a channel by
     * number, OK brings up the bottom OSD and the guide key opens the guide.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val osd = liveOsd ?: return false
        val guide = osd.remoteController
        if (guide.visible) {
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_UP -> guide.moveSelection(-1, 0)
                KeyEvent.KEYCODE_DPAD_DOWN -> guide.moveSelection(1, 0)
                KeyEvent.KEYCODE_DPAD_LEFT -> guide.moveSelection(0, -1)
                KeyEvent.KEYCODE_DPAD_RIGHT -> guide.moveSelection(0, 1)
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    guide.hide(true)
                    playChannelAt(guide.selectedChannel)
                }
                else -> return false
            }
            return true
        }
        if (viewModel.browserState.value.isVisible) return false
        val panelOpen = osd.favoritesController.state != ControlsMode.NONE
        when (keyCode) {
            KeyEvent.KEYCODE_MENU -> viewModel.updateBrowser(session.group, true)
            KeyEvent.KEYCODE_CHANNEL_UP -> zapBy(1)
            KeyEvent.KEYCODE_CHANNEL_DOWN -> zapBy(-1)
            KeyEvent.KEYCODE_DPAD_UP -> if (!panelOpen && !osd.isAnyButtonFocused()) zapBy(1) else return false
            KeyEvent.KEYCODE_DPAD_DOWN -> if (!panelOpen && !osd.isAnyButtonFocused()) zapBy(-1) else return false
            KeyEvent.KEYCODE_DPAD_LEFT -> if (panelOpen) osd.favoritesController.showCategories() else return false
            KeyEvent.KEYCODE_GUIDE -> PlayerClickListener(osd, 1).onClick(null)
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER ->
                if (!panelOpen && !osd.isAnyButtonFocused()) osd.showBottomOsd(true, true, false) else return false
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                val typed = numberEntry.type(keyCode - KeyEvent.KEYCODE_0) ?: return true
                osd.showChannelNumber(typed)
                handler.removeCallbacks(numberTask)
                handler.postDelayed(numberTask, NUMBER_DELAY_MS)
            }
            else -> return false
        }
        return true
    }

    /** The channel browser's category choice. */
    fun handleBrowserAction(categoryId: String) = PlayerAction(this, 0).invoke(categoryId)

    fun preferences(): IptvSettings = iptvSettings

    companion object {
        /** How long the typed number waits for another digit. */
        const val NUMBER_DELAY_MS = 1500L
    }
}

/** Toggles the subtitles of the screen's stream (the OSD's CC). */
fun SessionHolder.toggleSubtitles() {
    (host as LivePlayerScreen).liveOsd?.trackChooser?.cycleCaptionMode()
}

/** Pins or unpins the tuned channel (the OSD's favourite button). */
fun SessionHolder.pinChannel() = (host as LivePlayerScreen).pinChannel()
