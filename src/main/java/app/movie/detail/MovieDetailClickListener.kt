/*
 * Sends one of the detail screen's button clicks, picked by the kind fixed at construction, to the
 * activity: playback or the debrid source list, opening or fetching a trailer, toggling the
 * favorite in a lifecycle coroutine, or going back. The trailer branch reads state held by the
 * activity's trailer controller: its cached trailer value, its loading flag and the TMDB id in its
 * details loader.
 */
package app.movie.detail

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.trailer.YoutubeUrls
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.trailer.TrailerActivity
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import kotlinx.coroutines.launch

/**
 * Click listener for the movie detail screen's buttons -- kinds: 0 = watch, 1 = trailer,
 * 2 = favourite, 3 = back.
 */
internal class MovieDetailClickListener(
    private val activity: MovieDetailActivity,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0-> {
                // debrid titles list their sources on this screen
                if (activity.categoryId == "debrid") activity.movieDebridSources.showSources(emptyList()) else activity.play()
            }
            1-> {
                val c = activity.movieTrailerController
                val context = c.activity
                val key = c.trailerValue
                // A trailer opens only when the stored value parses as a YouTube trailer.
                // Otherwise, unless a load is already running, a fetch by TMDB id starts. With no
                // id, a toast is shown and onTrailerMissing is called.
                if (!key.isNullOrBlank() && YoutubeUrls.parseTrailer(key) != null) {
                    context.startActivity(
                        Intent(context, TrailerActivity::class.java).apply {
                            putExtra("extra_trailer_value", key)
                        },
                    )
                } else if (!c.isLoading) {
                    val tmdbId = c.detailsLoader.state.value.tmdbId
                    if (tmdbId == null) {
                        Toast.makeText(context, R.string.movie_detail_trailer_unavailable, Toast.LENGTH_SHORT)
                            .show()
                        c.onTrailerMissing()
                    } else {
                        context.lifecycleScope
                            .launch { TrailerLoader(c, tmdbId).load() }
                    }
                }
            }
            2-> {
                val region = activity.movieId
                // Nothing happens when the activity has no movie id.
                if (region != null) {
                    activity.lifecycleScope
                        .launch { MovieSearchCoroutine.toggleFavorite(activity, region) }
                }
            }
            else -> {
                // Every kind other than 0, 1 and 2 ends up here, so kind 3 and any unknown kind
                // both go back.
                activity.onBackPressedDispatcher.onBackPressed()
            }
        }
    }
}
