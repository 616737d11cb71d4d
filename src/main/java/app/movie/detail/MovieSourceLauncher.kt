/*
 * Resolves a debrid link for one movie and either starts the player or falls back to another
 * source. launchResolved resolves on the IO dispatcher and hides the loading view. On success it
 * builds a player intent from the activity's movie metadata. On an expired or error result it
 * shows a toast and calls findNextSource, which reloads the source list on IO, stores it in the
 * shared sourceState, and plays the next candidate or shows an empty list. Both methods touch
 * views and toasts after withContext returns, so the calling coroutine has to run on the main
 * thread.
 */
package app.movie.detail

import android.view.View
import android.widget.Toast
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import app.player.PlaybackHelper
import app.player.PlaybackSource
import app.sources.Error
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.sources.SourceResult

class MovieSourceLauncher(
    private val screen: VodPlaybackContext,
    private val streamId: String,
) {

    suspend fun findNextSource() {
        val state = screen.sourceState
        val sources = withContext(Dispatchers.IO) { screen.loadSources() }
        // The reloaded list is stored before the search, so sourceState holds the same list that
        // findNextSource picks from.
        state.sources = sources
        val nextSource = state.findNextSource(streamId, sources)
        if (nextSource != null) {
            val stream = nextSource.stream
            // lastStreamId is updated before playStream starts, so the state already names the
            // source about to play.
            state.lastStreamId = stream.stream_id
            val context = screen.context
            Toast.makeText(context, context.getString(R.string.c_trying_next_source), Toast.LENGTH_SHORT).show()
            screen.playStream(stream, nextSource, userSelected = true)
        } else {
            // When no candidate is left, the sources view is shown with an empty list.
            state.showSources(emptyList())
        }
    }

    /**
     * Resolution is keyed only by this launcher's streamId: url and cacheKey are null and isServer
     * is true.
     */
    private suspend fun resolveDebrid() = screen.resolver.resolve(
            rdToken = "debrid",
            url = null,
            isServer = true,
            streamId = streamId,
            cacheKey = null,
        )

    /**
     * Resolves the debrid link on the IO dispatcher, then starts the player; an expired or failed
     * result shows a toast and moves on to the next source.
     */
    suspend fun launchResolved() {
        val resolved = withContext(Dispatchers.IO) { resolveDebrid() }
        val loading = screen.loadingView
        val ctx = screen.context
        // The loading view is hidden before the branch, so it is gone on success, expiry and error
        // alike.
        loading.visibility = View.GONE
        when (resolved) {
            is SourceResult.Success -> {
                val rawMovieId = screen.activity.movieId
                // Only numeric movie ids are passed on to the player.
                val movieId = if (rawMovieId != null && rawMovieId.toIntOrNull() != null) rawMovieId else null
                val resolvedUrl = resolved.url
                val title = screen.activity.movieName ?: ctx.getString(R.string.movie_detail_unknown_movie)
                val posterUrl = screen.activity.movieIcon
                val backdropUrl = screen.activity.movieBackdrop
                val imdbId = screen.activity.currentImdbId
                // resumePositionMs() returns an untyped value; casting to Number accepts an Int or
                // a Long, and any other type throws here.
                val resumeMs = (screen.resumePositionMs() as Number).toLong()
                val intent = PlaybackHelper.buildPlayerIntent(
                    context = ctx,
                    streamUrl = resolvedUrl,
                    streamTitle = title,
                    startPosition = resumeMs,
                    debridStreamId = streamId,
                    contentType = ContentType.MOVIE,
                    playbackSource = PlaybackSource.DEBRID,
                    posterUrl = posterUrl,
                    backdropUrl = backdropUrl,
                    tmdbId = movieId,
                    imdbId = imdbId,
                    contentId = streamId,
                )
                ctx.startActivity(intent)
            }
            // An expired or failing source hands over to the next one.
            is SourceResult.Expired -> {
                Toast.makeText(ctx, ctx.getString(R.string.c_history_item_expired), Toast.LENGTH_SHORT).show()
                // findNextSource may call playStream itself, so a failed resolve moves on without
                // further input.
                findNextSource()
            }
            is Error -> {
                Toast.makeText(ctx, resolved.message, Toast.LENGTH_LONG).show()
                findNextSource()
            }
        }
    }

}
