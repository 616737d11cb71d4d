package com.renvalor.debridxtreamiptv.player.stabilized

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import app.data.ContentRepository
import app.di.ViewModelComponent
import app.player.EpgController
import app.player.MediaSessionCallback
import app.player.MediaSessionHolder
import app.player.PcmChannelFormatProcessor
import app.player.RetryAfterPolicy
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.launch
import repository.XtreamRepository

/**
 * The player screen: plays the stream an intent of `PlaybackHelper.buildPlayerIntent` names (its
 * `STREAM_URL`, with `STREAM_HEADERS`, `START_POSITION`, `CONTENT_TYPE`, the EPG ids and the
 * titles) in an ExoPlayer shown by a PlayerView, whose controller carries the transport (play/pause,
 * 10 s rewind/forward, the time bar); the audio and subtitle menus show with it.
 */
class PlayerActivity : AppCompatActivity(), GeneratedComponentManager<Any> {

    @JvmField
    var injected = false

    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    lateinit var playerView: PlayerView
    private lateinit var statusView: TextView

    var player: ExoPlayer? = null
        private set
    /** The framework media session: remote and headset play/pause/seek keys reach the player. */
    var mediaSessionHolder: MediaSessionHolder? = null
        private set
    var streamUrl: String? = null
        private set
    var contentType: ContentType? = null
        private set

    init {
        // The component is checked when the context is available (app.series.ActivityInjector 1).
        addOnContextAvailableListener(app.series.ActivityInjector(this, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_player)
        playerView = findViewById(R.id.player_view)
        statusView = findViewById(R.id.tv_player_status)
        mediaSessionHolder = MediaSessionHolder(this).also { it.mediaSession.isActive = true }
        // The audio and subtitle menus show and hide with the transport controls.
        val trackButtons = findViewById<View>(R.id.layout_status_row)
        playerView.setControllerVisibilityListener(PlayerView.ControllerVisibilityListener { trackButtons.visibility = it })
        findViewById<View>(R.id.btn_player_audio).setOnClickListener {
            showTrackMenu(R.string.player_audio_title, C.TRACK_TYPE_AUDIO, false)
        }
        findViewById<View>(R.id.btn_player_subtitles).setOnClickListener {
            showTrackMenu(R.string.player_subtitles_title, C.TRACK_TYPE_TEXT, true)
        }

        val url = intent.getStringExtra("STREAM_URL")
        if (url.isNullOrBlank()) {
            finish()
            return
        }
        contentType = intent.getStringExtra("CONTENT_TYPE")?.let { name -> ContentType.entries.firstOrNull { it.name == name } }
        // A recreated screen resumes where it was; a new one at the position the caller passed.
        val startPosition = savedInstanceState?.getLong(KEY_POSITION) ?: intent.getLongExtra("START_POSITION", 0L)
        playUrl(url, startPosition)
        if (contentType == ContentType.LIVE_TV) showLiveInfo()
    }

    /** A live channel shows its name and the programme on air now (the server's short EPG). */
    private fun showLiveInfo() {
        val name = intent.getStringExtra("CHANNEL_NAME") ?: intent.getStringExtra("STREAM_TITLE")
        findViewById<View>(R.id.layout_live_info).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_channel_name).text = name
        val repository = (generatedComponent() as ViewModelComponent).appComponent.xtreamRepositoryProvider.get() as XtreamRepository
        val epg = EpgController(repository, applicationContext)
        lifecycleScope.launch {
            val state = epg.loadNowNext(intent.getStringExtra("EPG_CHANNEL_ID"), intent.getStringExtra("CONTENT_ID"), null)
            findViewById<TextView>(R.id.tv_now_title).text = state.now?.title
        }
    }

    /** Plays [url] from [startPositionMs] (live channels from their live edge), in a new player. */
    fun playUrl(url: String, startPositionMs: Long = 0L) {
        releasePlayer()
        streamUrl = url
        statusView.visibility = View.GONE
        val exoPlayer = buildPlayer()
        player = exoPlayer
        playerView.player = exoPlayer
        mediaSessionHolder?.let { it.mediaSession.setCallback(MediaSessionCallback(exoPlayer), it.handler) }
        exoPlayer.setMediaItem(mediaItem(url))
        if (startPositionMs > 0L && contentType != ContentType.LIVE_TV) exoPlayer.seekTo(startPositionMs)
        exoPlayer.playWhenReady = true
        exoPlayer.prepare()
    }

    private fun showTrackMenu(title: Int, trackType: Int, withOff: Boolean) {
        val player = player ?: return
        ContentRepository(this).showTrackSelection(player, getString(title), trackType, withOff) { playerView.showController() }
    }

    private fun mediaItem(url: String): MediaItem {
        val title = intent.getStringExtra("STREAM_TITLE") ?: intent.getStringExtra("CHANNEL_NAME")
        val episodeTitle = intent.getStringExtra("EXTRA_EPISODE_TITLE")
        return MediaItem.Builder()
            .setUri(Uri.parse(url))
            .setMediaId(intent.getStringExtra("CONTENT_ID") ?: url)
            .setMediaMetadata(MediaMetadata.Builder().setTitle(title).setSubtitle(episodeTitle).build())
            .build()
    }

    /**
     * The player: the caller's request headers on every HTTP request (debrid and addon links need
     * theirs), the load-error policy that honours Retry-After and gives up on the codes that never
     * heal, and the audio sink with the channel-expanding processor of the upmix escape.
     */
    private fun buildPlayer(): ExoPlayer {
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val headers = intent.getSerializableExtra("STREAM_HEADERS") as? HashMap<String, String>
        val httpFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setDefaultRequestProperties(headers.orEmpty())
        val mediaSourceFactory = DefaultMediaSourceFactory(DefaultDataSource.Factory(this, httpFactory))
            .setLoadErrorHandlingPolicy(RetryAfterPolicy(LOAD_RETRIES))
        val renderers = object : DefaultRenderersFactory(this) {
            override fun buildAudioSink(context: Context, enableFloatOutput: Boolean, enableAudioTrackPlaybackParams: Boolean): AudioSink =
                DefaultAudioSink.Builder(context)
                    .setEnableFloatOutput(enableFloatOutput)
                    .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
                    .setAudioProcessors(arrayOf(PcmChannelFormatProcessor()))
                    .build()
        }.setEnableDecoderFallback(true)
        return ExoPlayer.Builder(this, renderers)
            .setMediaSourceFactory(mediaSourceFactory)
            .setSeekBackIncrementMs(SEEK_STEP_MS)
            .setSeekForwardIncrementMs(SEEK_STEP_MS)
            .build()
            .also { it.addListener(errorListener) }
    }

    private val errorListener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            statusView.text = error.errorCodeName
            statusView.visibility = View.VISIBLE
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (isPlaying) statusView.visibility = View.GONE
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        player?.let { outState.putLong(KEY_POSITION, it.currentPosition) }
    }

    override fun onStop() {
        super.onStop()
        player?.pause()
    }

    override fun onDestroy() {
        releasePlayer()
        mediaSessionHolder?.mediaSession?.release()
        super.onDestroy()
    }

    private fun releasePlayer() {
        player?.let {
            it.removeListener(errorListener)
            it.release()
        }
        player = null
        if (::playerView.isInitialized) playerView.player = null
    }

    private companion object {
        const val KEY_POSITION = "player_position"
        const val SEEK_STEP_MS = 10_000L
        const val LOAD_RETRIES = 3
    }
}
