package app.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.media3.datasource.DefaultDataSource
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

    lateinit var playerView: PlayerView
    var player: ExoPlayer? = null
    val exoPlayer: ExoPlayer? get() = player

    val mainHandler = Handler(Looper.getMainLooper())
    val uiHandler = Handler(Looper.getMainLooper())
    val progressHandler = Handler(Looper.getMainLooper())
    private val workerThread = lazy { HandlerThread("player-worker").also { it.start() } }
    val workerHandler: Handler by lazy { Handler(workerThread.value.looper) }

    /** The session of the stream being played (DependencyFactory 0). */
    val streamItem: PlaybackSession by lazy { PlaybackSession(activity(), null) }
    val playbackSession: PlaybackSession get() = streamItem

    fun activity(): PlayerActivity = requireActivity() as PlayerActivity
    fun context(): Context = requireContext()
    fun intent(): Intent = requireActivity().intent
    fun launchIntent(): Intent = intent()
    fun lifecycleOwner(): LifecycleOwner = viewLifecycleOwner
    fun playerView(): PlayerView = playerView
    fun rootView(): View = requireView()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerView = view.findViewById(R.id.player_view)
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

    open fun adoptPreloadedPlayer(streamUrl: String): Boolean = false

    open fun bindChannelBrowser() {}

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
        return ExoPlayer.Builder(context, renderers)
            .setMediaSourceFactory(mediaSourceFactory)
            .setSeekBackIncrementMs(SEEK_STEP_MS)
            .setSeekForwardIncrementMs(SEEK_STEP_MS)
            .build()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (workerThread.isInitialized()) workerThread.value.quitSafely()
    }

    companion object {
        const val SEEK_STEP_MS = 10_000L
        const val LOAD_RETRIES = 3
    }
}
