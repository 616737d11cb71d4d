/*
 * Starts the player for a movie when invoked as a no-argument function. Each intent field prefers
 * the Xtream VOD info, then falls back to the holder's hints or to the streamId it was given. The
 * resume position and the playback flags come from the holder and the options.
 */
package app.movie.detail

import repository.Stream
import app.media.CodeUtils
import app.player.PlaybackHelper
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo

class PlayVodAction(private val holder: VodPlaybackContext, private val vodInfo: XtreamVodInfo?, private val details: Stream?, private val streamUrl: String, private val streamId: String, private val options: MoviePlaybackFlags) : () -> Unit {
    override fun invoke() {
        val context = holder.context
        // Launch diagnostics whose results are not used.
        options.playbackSource?.name
        emptyMap<String, String>() + emptyMap() + emptyMap() + mapOf("launchPath" to "direct_or_iptv")
        // The title falls back from vodInfo's name to the holder's title hint and then to a
        // localized unknown-movie string. Only vodInfo's stream_icon is normalized; the holder's
        // icon hint is passed as is.
        context.startActivity(PlaybackHelper.buildPlayerIntent(
            context = context,
            streamUrl = streamUrl,
            streamTitle = vodInfo?.name ?: holder.titleHint() ?: context.getString(R.string.movie_detail_unknown_movie),
            contentId = vodInfo?.stream_id ?: streamId,
            contentType = ContentType.MOVIE,
            playbackSource = options.playbackSource,
            posterUrl = CodeUtils.normalizeUrl(vodInfo?.stream_icon) ?: holder.iconHint(),
            backdropUrl = vodInfo?.cover ?: holder.coverHint(),
            directDebridPlayback = options.directDebridPlayback,
            startPosition = holder.resumePositionMs()))
    }
}
