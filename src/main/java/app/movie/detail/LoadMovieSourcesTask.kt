/*
 * Movie sources are loaded in the activity's lifecycle scope. The lookup runs on the IO
 * dispatcher, and the result is applied back in the launching context. A non-empty result is
 * stored in sources before binding, the debrid cache refresh and filtering. An empty result or any
 * exception shows the same empty-state UI.
 */
package app.movie.detail

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.debridxtream.tv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.Stream

internal fun SourceSet.loadMovieSources(movieId: String) {
    activity.lifecycleScope.launch {
        try {
            val playable = withContext(Dispatchers.IO) {
                fetchMovieSources(movieId)
            }
            // With no sources, the list is cleared and the status text is shown. The debrid
            // summary and play button are hidden, but the filter bar stays visible.
            if (playable.isEmpty()) {
                sourcesAdapter().submitList(emptyList())
                sourceFiltersLayout.visibility = View.VISIBLE
                tvSourcesStatus.visibility = View.VISIBLE
                tvSourcesStatus.text = context.getString(R.string.movie_detail_sources_empty)
                rdSummaryLayout.visibility = View.GONE
                btnPlayMovie.visibility = View.GONE
            } else {
                sourceFiltersLayout.visibility = View.VISIBLE
                sources = playable
                bindSources(playable)
                refreshDebridCacheForCurrentSources()
                applyFilters(notify = true)
            }
        } catch (exception: Exception) {
            Log.e("MovieDetailActivity", "Failed to load movie sources", exception)
            sourcesAdapter().submitList(emptyList())
            sourceFiltersLayout.visibility = View.VISIBLE
            tvSourcesStatus.visibility = View.VISIBLE
            tvSourcesStatus.text = context.getString(R.string.movie_detail_sources_empty)
            rdSummaryLayout.visibility = View.GONE
            btnPlayMovie.visibility = View.GONE
        }
    }
}

/**
 * The movie's IPTV and addon sources (the unified lookup by its TMDB id, title and year).
 */
internal suspend fun SourceSet.fetchMovieSources(movieId: String): List<Stream> {
    // A null movie name is sent as an empty string. The type argument is fixed to "movie".
    return sourceProvider.fetchSources(
        movieId,
        0,
        0,
        activity.movieName ?: "",
        activity.movieYear,
        "movie",
    )
}
