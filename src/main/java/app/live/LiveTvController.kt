package app.live

import android.content.Context
import android.graphics.Bitmap
import android.view.TextureView
import android.view.View
import android.widget.Toast
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import app.settings2.CredentialsPrefs
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import com.renvalor.debridxtreamiptv.data.model.toLiveStreamUrl
import okhttp3.OkHttpClient

/**
 * The inline preview of a live channel: an ExoPlayer (over the app's OkHttp client) in the
 * `preview_player_view` under [view], playing the channel's stream of the stored server. It
 * follows the lifecycle it observes: the player is released when that stops.
 */
class LiveTvController(
    val context: Context,
    val view: View,
    val okHttpClient: OkHttpClient,
    val onStreamClick: (XtreamStream) -> Unit,
    val onStreamSecondary: (XtreamStream) -> Unit,
) : DefaultLifecycleObserver {
    var player: ExoPlayer? = null
    var currentStream: XtreamStream? = null
    var currentEpg: EpgEntity? = null
    var retryCount = 0
    private val playerView: PlayerView? = view.findViewById(R.id.preview_player_view)

    init {
        playerView?.setOnClickListener(ItemClickListener(this, 0))
        view.findViewById<View>(R.id.tv_preview_description)?.setOnClickListener(ItemClickListener(this, 2))
    }

    fun player(): ExoPlayer? = player

    /** Plays [stream] in the preview; [epg] is the programme shown beside it. */
    fun play(stream: XtreamStream, epg: EpgEntity?) {
        currentStream = stream
        currentEpg = epg
        retryCount = 0
        val credentials = CredentialsPrefs(context)
        val url = credentials.getUrl()
        val username = credentials.getUsername()
        val password = credentials.getPassword()
        if (url == null || username == null || password == null) return showError(context.getString(R.string.c_unknown_error))
        val exo = player ?: ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(OkHttpDataSource.Factory(okHttpClient)))
            .build().also {
                player = it
                playerView?.player = it
            }
        exo.setMediaItem(MediaItem.Builder().setMediaId(stream.stream_id ?: "").setUri(stream.toLiveStreamUrl(url, username, password)).build())
        exo.prepare()
        exo.playWhenReady = true
    }

    fun showError(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** The frame on screen, when the preview renders into a TextureView. */
    fun captureFrame(): Bitmap? = (playerView?.videoSurfaceView as? TextureView)?.bitmap

    /** Hands the player over (to the full-screen player): the preview no longer owns it. */
    fun detachPlayer(): ExoPlayer? {
        val detached = player
        playerView?.player = null
        player = null
        return detached
    }

    fun releasePlayer() {
        detachPlayer()?.release()
    }

    fun release() {
        releasePlayer()
        currentStream = null
        currentEpg = null
    }

    override fun onStop(owner: LifecycleOwner) = releasePlayer()
}
