package app.movie.detail

import android.content.Context
import android.view.View
import app.sources.PlaybackResolver
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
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
