/*
 * Fetches a TmdbMovieResponse for one movie id and fills the detail screen's similar row. load
 * runs MediaDetailsLoader on IO and passes at most six results to the similarAdapter. It then sets
 * the header from the movie name and shows the row only when the detail_shows_similar_row resource
 * is true. An empty or failed result, or any exception, leaves the row as it was.
 */
package app.movie.detail

import android.view.View
import android.widget.TextView
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import result.ApiResult
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovieResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.addons.MediaDetailsLoader
import util.runCatchingSuspend
import java.util.Locale

class SimilarMoviesLoader(
    private val host: MovieDetailActivity,
    private val movieId: Int,
) {

    /**
     * The literal 1 is passed unchanged as the loader's second argument.
     */
    private suspend fun loadMediaDetails() = runCatchingSuspend(
        MediaDetailsLoader(
            movieId,
            1,
            host.tmdbClient,
        )::load,
    )

    suspend fun load() {
        try {
            val result = withContext(Dispatchers.IO) { loadMediaDetails() }
            if (result is ApiResult.ResultSuccess) {
                // A null results list becomes empty; twenty results would show only the first six.
                val similar = (result.value as TmdbMovieResponse).results?.take(6) ?: emptyList()
                if (similar.isNotEmpty()) {
                    host.detailViews.similarAdapter.setItems(similar)
                    // A blank name counts as missing: " Heat " gives "BECAUSE YOU WATCHED HEAT",
                    // while "   " gives "SIMILAR MOVIES".
                    val seedTitle = host.movieName?.trim()?.takeIf { it.isNotBlank() }
                    val targetTitle =
                        if (seedTitle != null) {
                            "BECAUSE YOU WATCHED ${seedTitle.uppercase(Locale.getDefault())}"
                        } else {
                            "SIMILAR MOVIES"
                        }
                    host.findViewById<TextView>(R.id.header_similar).text = targetTitle
                    // The items and header are set even when this resource keeps the row hidden.
                    if (host.resources.getBoolean(R.bool.detail_shows_similar_row)) {
                        host.detailViews.layoutSimilarRow.visibility = View.VISIBLE
                    }
                }
            }
        } catch (e: Exception) {
            // Failures leave the similar row hidden.
        }
    }

}
