package app.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import kotlinx.coroutines.flow.MutableStateFlow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import androidx.media3.common.C
import app.data.ContentRepository
import com.renvalor.debridxtreamiptv.data.model.ContentType
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.datasource.DefaultDataSource
import app.database.files.PlaybackUrlBuilder
import app.player.tasks.PlayerTaskRunnable
import app.history.WatchHistory
import kotlinx.coroutines.launch
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import app.settings2.IptvSettings
import app.utils.AppPrefs
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import okhttp3.OkHttpClient
import repository.WatchedStateRepository
import repository.XtreamRepository

/**
 * The player host: the fragment that [PlayerActivity] holds, [PlayerFragment] for movies and
 * episodes, [LivePlayerScreen] for live channels. It owns the session of the stream the activity
 * was started for, the ExoPlayer and its PlayerView, and the parts of the player built lazily by
 * [DependencyFactory]; the subclasses bind their controls to them. Its Hilt bases
 * ([InjectedFragmentBase], [InjectedFragment]) fill the injected fields.
 */
abstract class PlayerHost : Fragment(R.layout.fragment_player), GeneratedComponentManager<Any> {
    private val componentManager by lazy { FragmentComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = DefaultViewModelFactories.getFragmentFactory(this, super.defaultViewModelProviderFactory)

    // Injected by the Hilt base.
    @JvmField var primaryDispatcher: OkHttpClient? = null
    @JvmField var secondaryDispatcher: OkHttpClient? = null
    lateinit var iptvSettings: IptvSettings
    lateinit var xtreamRepository: XtreamRepository
    lateinit var watchedStateRepository: WatchedStateRepository
    @JvmField var appPrefs: AppPrefs? = null

    abstract fun injectIfNeeded()

    @get:JvmName("requirePlayerView")
    lateinit var playerView: PlayerView
    @JvmField var player: ExoPlayer? = null
    val exoPlayer: ExoPlayer? get() = player

    val uiHandler = Handler(Looper.getMainLooper())
    val progressHandler = Handler(Looper.getMainLooper())
    private val workerThread = lazy { HandlerThread("player-worker").also { it.start() } }
    val workerHandler: Handler by lazy { Handler(workerThread.value.looper) }

    /** The session of the stream being played (DependencyFactory 0). */
    val streamItem: PlaybackSession by lazy { PlaybackSession(activity(), null) }
    val playbackSession: PlaybackSession get() = streamItem

    // The parts of the player, built on first use (DependencyFactory's indices 1, 15, 14, 16, 17).
    internal val playbackOverlayLazy = lazy { PlaybackOverlay(this, streamItem) }
    val playerViewsLazy = lazy { PlayerViews(playerView, AudioTrackPicker(this)) }
    private val controllerLazy = lazy { PlaybackController(this, streamItem) }
    private val coordinatorLazy = lazy { PlaybackCoordinator(this) }
    val sessionBindingLazy = lazy { SessionBinding(this, streamItem) }
    val audioMenuController by lazy { AudioTrackPicker(this) }
    val aspectRatioHelper by lazy { DialogPresenter(this, streamItem) }
    val movieSourcesHelper by lazy { SessionHolder(this, streamItem) }
    private val screenStateLazy = lazy { PlayerScreenState(this) }
    var nextEpisodeController: NextEpisodeController? = null
    lateinit var episodeBrowser: EpisodeBrowserController
    private val playerViewModel: PlayerViewModel by viewModels()

    fun controller(): PlaybackController = controllerLazy.value
    fun episodeNavigator(): PlaybackController = controller()
    fun coordinator(): PlaybackCoordinator = coordinatorLazy.value
    fun screenState(): PlayerScreenState = screenStateLazy.value
    fun playerViewModel(): PlayerViewModel = playerViewModel

    /** The overlay the episode switch hides: the next-episode prompt. */
    val controlsOverlay: NextEpisodeController? get() = nextEpisodeController
    fun episodeOverlay(): EpisodeBrowserController = episodeBrowser

    /** While locked the player ignores aspect and menu keys. */
    var isLocked = false
    val isMenuBlocked: Boolean get() = isLocked

    val session: PlaybackSession get() = streamItem
    val activeSession: PlaybackSession get() = streamItem
    val settingsEntry: PlaybackSession get() = streamItem
    val handler: Handler get() = uiHandler
    val retryHandler: Handler get() = uiHandler
    val playingStateHandler = Handler(Looper.getMainLooper())

    // Error recovery and the watchdogs (DependencyFactory 12: retries run on the main thread, where the player lives).
    val playbackTask by lazy { PlaybackTask(this, 2) }
    val bufferRunnable: Runnable get() = playbackTask
    private val errorRecoveryLazy = lazy { PlayerErrorRecovery(requireContext(), streamItem, this, uiHandler, retryHandler, playbackTask) }
    fun errorController(): PlayerErrorRecovery = errorRecoveryLazy.value
    fun watchdog(): PlayerErrorRecovery = errorController()
    val bannerController by lazy { BannerController(uiHandler, this, streamItem) }
    val reconnectBanner: View? get() = view?.findViewById(R.id.layout_reconnect_banner)
    val reconnectBannerText: TextView? get() = view?.findViewById(R.id.tv_reconnect_banner)
    val reconnectRunnable by lazy { DelayedActionRunnable(errorController(), 0) }
    val overlayController get() = playbackOverlayLazy
    /** The stream key of the last 5xx and of the last buffer timeout: the same one twice gives up. */
    val lastRequest = RecoveryGuard()
    val recoveryGuard: RecoveryGuard get() = lastRequest
    val lastTimeoutKey = MutableStateFlow<String?>(null)
    val maxRetries = LOAD_RETRIES
    var lastResumeAt = 0L
    var firstFrameShown = false
    var loadingOverlay: LoadingOverlay? = null
    /** Remembers the tracks chosen, 1.5 s after the last track change (PlaybackTask kind 1). */
    val reportRunnable by lazy { PlaybackTask(this, 1) }
    /** The stall and frozen-video watchdog with its audio-wedge escape (DependencyFactory 25), ticking every 3 s while the screen shows. */
    val audioWedgeGuard by lazy { AudioWedgeGuard(this, streamItem) }
    val logoRequest = ReportState()
    private val stallMonitor by lazy { StallMonitor() }
    fun stallMonitor(): StallMonitor = stallMonitor
    private val networkHints by lazy { NetworkHintStore(iptvSettings) }
    fun networkHintStore(): NetworkHintStore = networkHints
    var bandwidthMeter: DefaultBandwidthMeter? = null
    fun trackPreferences(): ContentRepository = contentRepository()
    fun sourceLoader(): PlaybackCoordinator = coordinator()
    fun streamPreparer(): PlaybackCoordinator = coordinator()
    fun playbackLauncher(): PlaybackCoordinator = coordinator()
    val failoverHandler: PlaybackCoordinator get() = coordinator()
    fun settings(): IptvSettings = iptvSettings
    fun getPlayerView(): PlayerView = playerView

    /** The stream's key for recovery: the URL without its query (tokens change, the stream does not). */
    fun streamKey(url: String): String? = url.substringBefore('?').takeIf { it.isNotBlank() }

    fun isNetworkAvailable(): Boolean {
        val cm = requireContext().getSystemService(ConnectivityManager::class.java) ?: return true
        @Suppress("DEPRECATION")
        return cm.getNetworkCapabilities(cm.activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true ||
            cm.activeNetworkInfo?.isConnected == true
    }

    fun canReconnect(): Boolean = isNetworkAvailable()
    fun canRetry(): Boolean = isNetworkAvailable()
    /** A debrid stream with a torrent to resolve again. */
    fun canResolveSource(): Boolean = !streamItem.debridKey.isNullOrBlank() || !streamItem.magnet.isNullOrBlank()
    /** Only the stream's own alternates could take over; a stream carries none. */
    fun canFailover(url: String): Boolean = false
    /** A link the addons served (not the Xtream server's) is worth a hint when it fails. */
    fun isStreamHintEligible(url: String): Boolean = streamItem.source == PlaybackSource.DEBRID && url.startsWith("http")
    /** A direct debrid link is refreshed through its torrent once; false when there is none. */
    fun tryDirectRefresh(reason: String): Boolean {
        if (!canResolveSource()) return false
        playbackLauncher().resolveAndPlay(streamItem.itemId, streamItem.itemName, streamItem.seasonNumber, streamItem.episodeNumber, streamItem.targetQuality, false)
        return true
    }
    /** Remote feature switches (none are served): a switch is on when the settings hold it so. */
    fun isFeatureEnabled(name: String): Boolean = iptvSettings.prefs.getBoolean("feature_$name", false)
    fun reportError(message: String, isNonRetryable: Boolean) = showError(message, isNonRetryable)
    fun playStream(url: String) = playUrl(url, streamItem.resumePositionMs)
    fun sessionEventParams(streamUrl: String?): Map<String, Any?> = telemetryParams(this, streamItem.title, 10) + ("streamUrl" to streamUrl?.let { streamKey(it) })
    fun buildParams(): MutableMap<String, Any?> = telemetryParams(this, streamItem.title, 10)
    fun buildParams(streamUrl: String?): Map<String, Any?> = sessionEventParams(streamUrl)
    fun isPlayable(title: String): Boolean = title.isNotBlank()
    fun resolveKey(title: String): String? = watchKey() ?: title
    fun onBufferingStarted() {
        if (streamItem.bufferStartedAt == 0L) streamItem.bufferStartedAt = android.os.SystemClock.elapsedRealtime()
    }
    fun setPlaybackStarted(started: Boolean) {
        firstFrameShown = started
        if (started) streamItem.bufferStartedAt = 0L
    }
    val isFinishingState: Boolean get() = activity?.isFinishing != false
    val isDestroyedState: Boolean get() = view == null
    val progressTracker: ProgressSaver get() = progressSaver()

    /** Ends playback: the progress is saved and the screen closes. */
    fun finishPlayback() {
        progressSaver().save()
        activity?.finish()
    }

    /** Once a new player's stream is ready, a remembered-track pick and the reports follow it (PlaybackEventListener). */
    private fun listen(exoPlayer: ExoPlayer) {
        exoPlayer.addListener(PlaybackEventListener(this, streamItem, true))
    }

    /** The two 5xx/timeout keys' guard: reset when a stream plays. */
    class RecoveryGuard {
        var lastKey: String? = null
        fun reset() { lastKey = null }
    }

    /** The last watch-history report: its key (third) is reported once. */
    class ReportState {
        var first: Any? = null
        var second: Any? = null
        var third: String? = null
    }

    /** The buffering stalls of the last minute, for the stream-health banner. */
    class StallMonitor {
        val clock: () -> Long = { android.os.SystemClock.elapsedRealtime() }
        var stallStartedAt = 0L
        val stallTimes = ArrayDeque<Long>()
        var longestStallMs = 0L
        var lastHttpCode: Int? = null
        var changes = 0
        fun notifyChanged() { changes++ }
    }

    /** The measured network quality (prefs "network_quality") and the recent failures. */
    class NetworkHintStore(val settings: IptvSettings) {
        var lastQualityCheckAt = 0L
        val failureWindow = ArrayList<Long>()
        fun refresh() { failureWindow.removeAll { android.os.SystemClock.elapsedRealtime() - it > 60_000L } }
    }

    /** An overlay shown while the stream loads, gone with the first frame. */
    class LoadingOverlay(val overlayView: View) {
        fun dismiss() {
            overlayView.visibility = View.GONE
            overlayView.alpha = 1f
        }
    }

    fun activity(): PlayerActivity = requireActivity() as PlayerActivity
    fun context(): Context = requireContext()
    fun intent(): Intent = requireActivity().intent
    fun launchIntent(): Intent = intent()
    fun lifecycleOwner(): LifecycleOwner = viewLifecycleOwner
    fun playerView(): PlayerView = playerView
    fun rootView(): View = requireView()
    val playbackInfo: PlaybackSession get() = streamItem
    fun currentImdbId(): String = streamItem.imdbId ?: intent().getStringExtra("EXTRA_IMDB_ID").orEmpty()
    /** The debrid provider the session's source came through. */
    fun playbackContext(): String? = intent().getStringExtra("EXTRA_DEBRID_PROVIDER")

    /** Shows the session's title on the controls. */
    fun bindSession(streamUrl: String) {
        streamItem.streamUrl = streamUrl
        updateTitle(streamItem.displayTitle ?: streamItem.title ?: streamItem.name.orEmpty())
    }
    fun findView(id: Int): View = requireView().findViewById(id)
    fun currentContext(): Context? = context
    fun contentRepository(): ContentRepository = ContentRepository(requireContext())
    fun toolbarActionBar(): ActionBar? = (activity as? AppCompatActivity)?.supportActionBar
    fun isLive(): Boolean = streamItem.contentType == ContentType.LIVE_TV
    fun seriesId(): String = intent().getStringExtra("EXTRA_SERIES_ID") ?: streamItem.seriesId.orEmpty()
    fun iptvName(): String? = streamItem.seriesName
    fun providerName(): String? = intent().getStringExtra("EXTRA_DEBRID_PROVIDER")
    fun categoryName(): String? = intent().getStringExtra("LIVE_CATEGORY_ID") ?: streamItem.seriesName
    val playPauseView: View? get() = view?.findViewById(R.id.exo_pause)

    fun showMessage(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()

    /** The title the player shows for what plays. */
    fun updateTitle(title: String) {
        streamItem.displayTitle = title
        view?.findViewById<TextView>(R.id.tv_player_title)?.text = title
    }

    /** Seeks one step (10 s) forward or back. */
    fun seek(forward: Boolean) {
        val player = player ?: return
        if (forward) player.seekForward() else player.seekBack()
    }

    fun skip(forward: Boolean) = seek(forward)

    /** The subtitle menu (the controls' settings button). */
    fun openSettings() {
        val player = player ?: return
        contentRepository().showTrackSelection(player, getString(R.string.player_subtitles_title), C.TRACK_TYPE_TEXT, true) { playerView.showController() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerView = view.findViewById(R.id.player_view)
        audioWedgeGuard.mainHandler.postDelayed(audioWedgeGuard.scheduledTask, 3000L)
    }

    /**
     * Starts the session of the intent's movie or episode (PlayerFragment): its controls, its
     * season for the next-episode prompt, playback from the caller's position, else the watch
     * history's, and the 30 s progress saver.
     */
    fun startSession(savedInstanceState: Bundle?) {
        WatchHistory.init(requireContext())
        val url = fillSession()
        loadingOverlay = LoadingOverlay(requireView().findViewById(R.id.tv_player_error))
        // An episode loads its season, for the next-episode prompt and the episode panel.
        val seriesId = streamItem.seriesId
        val season = streamItem.seasonNumber
        if (streamItem.contentType == ContentType.EPISODE && seriesId != null && season != null) {
            playerViewModel().startEpisodeLoad(seriesId, season, streamItem.episodeId, streamItem.seriesName, streamItem.episodeNumber)
        }
        // A recreated screen resumes where it was; a new one where the caller or the watch history says.
        val saved = savedInstanceState?.getLong(KEY_POSITION)
        setupControls(url)
        if (saved != null || streamItem.resumePositionMs > 0L) {
            playUrl(url, saved ?: streamItem.resumePositionMs)
        } else {
            viewLifecycleOwner.lifecycleScope.launch { playUrl(url, savedProgress()) }
        }
        progressHandler.postDelayed(progressTask, 30_000L)
    }

    /** The session of the intent's stream; returns its URL. */
    protected fun fillSession(): String {
        val intent = intent()
        val s = streamItem
        s.streamUrl = intent.getStringExtra("STREAM_URL").orEmpty()
        s.title = intent.getStringExtra("STREAM_TITLE")
        s.name = intent.getStringExtra("CHANNEL_NAME")
        s.contentId = intent.getStringExtra("CONTENT_ID")
        s.contentType = intent.getStringExtra("CONTENT_TYPE")?.let { name -> ContentType.entries.firstOrNull { it.name == name } }
        s.source = intent.getStringExtra("PLAYBACK_SOURCE")?.let { name -> PlaybackSource.entries.firstOrNull { it.name == name } } ?: PlaybackSource.IPTV
        s.posterUrl = intent.getStringExtra("POSTER_URL")
        s.fallbackPoster = s.posterUrl
        s.coverUrl = intent.getStringExtra("BACKDROP_URL")
        s.seriesId = intent.getStringExtra("EXTRA_SERIES_ID")
        s.tmdbId = intent.getStringExtra("EXTRA_TMDB_ID")
        s.imdbId = intent.getStringExtra("EXTRA_IMDB_ID")
        s.seriesName = intent.getStringExtra("EXTRA_SERIES_TITLE")
        s.episodeTitle = intent.getStringExtra("EXTRA_EPISODE_TITLE")
        s.seasonNumber = intent.getIntExtra("EXTRA_SEASON_NUM", -1).takeIf { it >= 0 }
        s.episodeNumber = intent.getIntExtra("EXTRA_EPISODE_NUM", -1).takeIf { it >= 0 }
        s.episodeId = s.streamUrl?.substringAfterLast('/')?.substringBefore('.')?.takeIf { s.contentType == ContentType.EPISODE }
        s.debridKey = intent.getStringExtra("EXTRA_DEBRID_INFOHASH")
        // The stream's key for remembered tracks: the torrent's hash, else the link without its query.
        s.infoHash = s.debridKey ?: streamKey(s.streamUrl.orEmpty())
        s.magnet = intent.getStringExtra("EXTRA_DEBRID_MAGNET")
        s.itemId = intent.getStringExtra("EXTRA_IMDB_ID") ?: s.tmdbId
        s.itemName = s.seriesName ?: s.title
        s.directDebridPlayback = intent.getBooleanExtra("EXTRA_DIRECT_DEBRID_PLAYBACK", false)
        s.episodeHistoryKey = watchKey()
        s.displayTitle = s.episodeTitle ?: s.title
        s.resumePositionMs = intent.getLongExtra("START_POSITION", 0L)
        return s.streamUrl.orEmpty()
    }

    /** Where the watch history left this movie or episode (0 when it was finished or never played). */
    private suspend fun savedProgress(): Long {
        val key = watchKey() ?: return 0L
        val record = watchedStateRepository.getWatchedState(key) ?: return 0L
        return if (record.isWatched) 0L else record.progressMs
    }

    /** The watch-history key of what plays: the episode's watch key, or the movie's id. */
    fun watchKey(): String? = when (streamItem.contentType) {
        ContentType.EPISODE, ContentType.SERIES -> streamItem.episodeId?.let {
            PlaybackUrlBuilder.buildWatchKey(streamItem.seasonNumber, it, intent().getStringExtra("EXTRA_SERIES_ID"), null, streamItem.episodeNumber)
        }
        ContentType.MOVIE -> streamItem.contentId
        else -> null
    }

    private val progressTask = PlayerTaskRunnable(this, 20)
    private val progressSaverLazy = lazy { ProgressSaver(this) }
    fun progressSaver(): ProgressSaver = progressSaverLazy.value

    /** Plays [url] again where the session left it (its resume position): a recovery's replay. */
    fun playUrl(url: String) = playUrl(url, streamItem.resumePositionMs)

    /** Plays [url] from [startPositionMs] (live channels from their live edge), in a new player. */
    fun playUrl(url: String, startPositionMs: Long) {
        releasePlayer()
        streamItem.streamUrl = url
        view?.findViewById<View>(R.id.tv_player_error)?.visibility = View.GONE
        val exoPlayer = buildPlayer()
        player = exoPlayer
        playerView.player = exoPlayer
        listen(exoPlayer)
        onNewPlayer(exoPlayer)
        activity().attachPlayer(exoPlayer)
        exoPlayer.setMediaItem(mediaItem(url))
        if (startPositionMs > 0L && !isLive()) exoPlayer.seekTo(startPositionMs)
        exoPlayer.playWhenReady = true
        exoPlayer.prepare()
        nextEpisodeController?.attachPlayer()
    }

    private fun mediaItem(url: String): MediaItem =
        MediaItem.Builder()
            .setUri(Uri.parse(url))
            .setMediaId(streamItem.contentId ?: url)
            .setMediaMetadata(MediaMetadata.Builder().setTitle(streamItem.title ?: streamItem.name).setSubtitle(streamItem.episodeTitle).build())
            .build()

    /** Shows why playback stopped; [isNonRetryable] errors end the session's retries. */
    fun showError(message: String, isNonRetryable: Boolean) {
        if (isNonRetryable) streamItem.retryCount = Int.MAX_VALUE
        view?.findViewById<TextView>(R.id.tv_player_error)?.apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    /** The play and pause buttons as [playing] says, before the player reports it. */
    fun updatePlayPause(playing: Boolean) {
        view?.findViewById<View>(R.id.exo_play)?.visibility = if (playing) View.GONE else View.VISIBLE
        view?.findViewById<View>(R.id.exo_pause)?.visibility = if (playing) View.VISIBLE else View.GONE
    }

    fun releasePlayer() {
        player?.release()
        player = null
        view?.findViewById<PlayerView>(R.id.player_view)?.player = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        player?.let { outState.putLong(KEY_POSITION, it.currentPosition) }
    }

    override fun onStop() {
        super.onStop()
        player?.let { if (!isLive()) progressSaver().save() }
        player?.pause()
    }

    override fun onDestroyView() {
        progressHandler.removeCallbacksAndMessages(null)
        audioWedgeGuard.mainHandler.removeCallbacksAndMessages(null)
        nextEpisodeController?.release()
        releasePlayer()
        super.onDestroyView()
    }

    /** Touch events of the activity, for the gestures of the subclass. */
    open fun onTouchEvent(event: MotionEvent) {}

    /** Binds the subclass's controls to the session of [streamUrl]. */
    open fun setupControls(arg: String) {}

    open fun startPlayback() {}

    open fun captureFrame(): Boolean = false

    /** Back closes a layer of the subclass; false when none is open. */
    open fun handleBackPress(): Boolean = false

    open fun initOverlay() {}

    open fun showChannelOsd(channel: String) {}

    /** Each player the host builds (the start's, a recovery's): the subclass puts its own listeners on it. */
    open fun onNewPlayer(player: ExoPlayer) {}

    open fun adoptPreloadedPlayer(streamUrl: String): Boolean = false

    open fun bindChannelBrowser() {}

    /** A remote key pressed while the screen shows; true when the subclass took it. */
    open fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = false

    /**
     * The player: the caller's request headers on every HTTP request (debrid and addon links need
     * theirs), the load-error policy that honours Retry-After and gives up on the codes that never
     * heal, and the audio sink with the channel-expanding processor of the upmix escape.
     */
    fun buildPlayer(): ExoPlayer {
        val context = requireContext()
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val headers = intent().getSerializableExtra("STREAM_HEADERS") as? HashMap<String, String>
        val httpFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setDefaultRequestProperties(headers.orEmpty())
        val mediaSourceFactory = DefaultMediaSourceFactory(DefaultDataSource.Factory(context, httpFactory))
            .setLoadErrorHandlingPolicy(RetryAfterPolicy(LOAD_RETRIES))
        val renderers = object : DefaultRenderersFactory(context) {
            override fun buildAudioSink(context: Context, enableFloatOutput: Boolean, enableAudioTrackPlaybackParams: Boolean): AudioSink =
                DefaultAudioSink.Builder(context)
                    .setEnableFloatOutput(enableFloatOutput)
                    .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
                    .setAudioProcessors(arrayOf(PcmChannelFormatProcessor()))
                    .build()
        }.setEnableDecoderFallback(true)
        val meter = DefaultBandwidthMeter.getSingletonInstance(context)
        bandwidthMeter = meter
        return ExoPlayer.Builder(context, renderers)
            .setMediaSourceFactory(mediaSourceFactory)
            .setBandwidthMeter(meter)
            .setSeekBackIncrementMs(SEEK_STEP_MS)
            .setSeekForwardIncrementMs(SEEK_STEP_MS)
            .build()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (workerThread.isInitialized()) workerThread.value.quitSafely()
    }

    companion object {
        /** The parameters every playback event carries: the screen, the title and the event's sampling rate. */
        fun telemetryParams(host: PlayerHost, title: String?, rate: Int): MutableMap<String, Any?> =
            mutableMapOf("contentType" to host.streamItem.contentType?.name, "title" to title, "sampleRate" to rate)

        const val KEY_POSITION = "player_position"
        const val SEEK_STEP_MS = 10_000L
        const val LOAD_RETRIES = 3
    }
}
