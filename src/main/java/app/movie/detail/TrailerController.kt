package app.movie.detail

import android.content.Context
import android.view.View
import app.tmdb.TMDBClient
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import moviedetail.MovieDetailViewModel

/**
 * The movie detail screen's trailer button: the key of get_vod_info (or the one a TMDB lookup found)
 * opens TrailerActivity; without one, [TrailerLoader] looks the movie's videos up on TMDB.
 */
class TrailerController(
    val activity: MovieDetailActivity,
    val button: View,
    val container: TMDBClient,
    val detailsLoader: MovieDetailViewModel,
) {
    val context: Context get() = activity
    var loading = false
    val isLoading: Boolean get() = loading
    var videoKey: String? = null
    val trailerValue: String? get() = videoKey ?: detailsLoader.state.value.trailerKey

    fun updateState() {
        button.isEnabled = !loading
    }

    fun onTrailerMissing() {
        videoKey = null
        updateState()
    }
}
