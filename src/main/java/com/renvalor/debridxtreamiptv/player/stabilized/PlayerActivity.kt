package com.renvalor.debridxtreamiptv.player.stabilized

import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.di.ViewModelComponent
import app.player.LivePlayerScreen
import app.player.MediaSessionCallback
import app.player.MediaSessionHolder
import app.player.PlayerFragment
import app.player.PlayerHost
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The player screen: holds the player host for the stream an intent of
 * `PlaybackHelper.buildPlayerIntent` names ([PlayerFragment] for movies and episodes,
 * [LivePlayerScreen] for live channels), hands it the screen's keys, touches and back key, and
 * keeps the framework media session, through which remote and headset keys reach its player.
 */
class PlayerActivity : AppCompatActivity(), GeneratedComponentManager<Any> {

    @JvmField
    var injected = false

    private val componentManager by lazy { ActivityComponentManager(this) }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /** The framework media session: remote and headset play/pause/seek keys reach the player. */
    var mediaSessionHolder: MediaSessionHolder? = null
        private set

    /** The player host this screen holds. */
    val host: PlayerHost? get() = supportFragmentManager.findFragmentById(R.id.player_container) as? PlayerHost
    val player: ExoPlayer? get() = host?.player
    val playerView: PlayerView get() = host!!.playerView
    val streamUrl: String? get() = host?.streamItem?.streamUrl
    val contentType: ContentType? get() = host?.streamItem?.contentType

    init {
        // The component is checked when the context is available (app.series.ActivityInjector 1).
        addOnContextAvailableListener(app.series.ActivityInjector(this, 1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_player)
        mediaSessionHolder = MediaSessionHolder(this).also { it.mediaSession.isActive = true }
        if (intent.getStringExtra("STREAM_URL").isNullOrBlank()) {
            finish()
            return
        }
        if (savedInstanceState == null) {
            val live = intent.getStringExtra("CONTENT_TYPE") == ContentType.LIVE_TV.name
            supportFragmentManager.beginTransaction().replace(R.id.player_container, if (live) LivePlayerScreen() else PlayerFragment()).commitNow()
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (host?.handleBackPress() == true) return
                // The live screen leaves by taking the frame on screen first (its player may go back to the live TV preview).
                if (host?.captureFrame() == true) return
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        })
    }

    /** A new player of the host: the media session's keys go to it. */
    fun attachPlayer(player: ExoPlayer) {
        mediaSessionHolder?.let { it.mediaSession.setCallback(MediaSessionCallback(player), it.handler) }
    }

    /** Keys go to the held player host first (the live screen's zap, digits and guide). */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN && host?.onKeyDown(event.keyCode, event) == true) return true
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        host?.onTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        mediaSessionHolder?.mediaSession?.release()
        super.onDestroy()
    }
}
