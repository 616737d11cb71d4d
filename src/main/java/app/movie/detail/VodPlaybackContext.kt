package app.movie.detail

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.player.PlaybackHelper
import app.player.PlaybackSource
import app.sources.PlaybackResolver
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import kotlinx.coroutines.launch
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import repository.Stream

/**
 * What playing a movie's source needs from its detail screen: the sources ([sourceState]), the
 * resolver, the loading view, the movie's fields and where to resume.
 */
class VodPlaybackContext(val activity: MovieDetailActivity, val sourceState: SourceSet) {
    val context: Context get() = activity
    val resolver: PlaybackResolver get() = sourceState.resolver
    val loadingView: View get() = activity.findViewById(R.id.pb_movie_loading)

    val statusText: TextView get() = sourceState.tvSourcesStatus
    val sourceList: SourceSet get() = sourceState
    val sourceManager: PlaybackResolver get() = resolver
    val preferences = Preferences()

    /** The debrid service the user's keys name first. */
    inner class Preferences {
        val current get() = this
        val debridService: String?
            get() = activity.getSharedPreferences("credentials", Context.MODE_PRIVATE).let { prefs ->
                listOf("real_debrid_key" to "realdebrid", "all_debrid_key" to "alldebrid", "torbox_key" to "torbox")
                    .firstOrNull { !prefs.getString(it.first, null).isNullOrBlank() }?.second
            }
    }

    /** Plays a resolved link ([launch]) in the player. */
    fun play(launch: DebridMovieLaunch) {
        activity.startActivity(PlaybackHelper.buildPlayerIntent(
            context = activity, streamUrl = launch.streamUrl, streamTitle = launch.stream?.name ?: activity.movieName,
            contentId = activity.movieId, contentType = ContentType.MOVIE, playbackSource = PlaybackSource.DEBRID,
            posterUrl = activity.movieIcon, backdropUrl = activity.movieBackdrop, tmdbId = activity.movieId,
            streamHeaders = launch.source?.headers, debridInfohash = launch.source?.infoHash,
        ))
    }

    /** Plays [stream] of the movie [vodInfo] ([resume]: from where it was left). */
    fun play(vodInfo: XtreamVodInfo, stream: Stream, resume: Boolean) = sourceState.play(stream)

    fun showMessage(text: String, error: Boolean) {
        statusText.visibility = View.VISIBLE
        statusText.text = text
    }

    /** Looks the sources up again and plays the one after [streamId]. */
    fun reloadSources(streamId: String) {
        activity.lifecycleScope.launch { MovieSourceLauncher(this@VodPlaybackContext, streamId).findNextSource() }
    }

    /** The movie's name, poster and backdrop as the screen holds them (PlayVodAction's fallbacks). */
    fun titleHint(): String? = activity.movieName
    fun iconHint(): String? = activity.movieIcon
    fun coverHint(): String? = activity.movieBackdrop

    /** The resume position; a debrid title starts at the beginning. */
    fun resumePositionMs(): Long = 0L

    /** The movie's sources, looked up again. */
    suspend fun loadSources(): List<Stream> = activity.movieId?.let { sourceState.fetchMovieSources(it) }.orEmpty()

    /** Plays [stream], the source picked after another one failed. */
    fun playStream(stream: XtreamStream, next: SourceSet.NextSource, userSelected: Boolean) {
        sourceState.sourcesAdapter().setSelectedStream(stream.stream_id, userSelected)
        sourceState.play(next.source)
    }
}
