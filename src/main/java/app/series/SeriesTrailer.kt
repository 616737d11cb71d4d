package app.series

import android.view.View
import android.widget.Toast
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity

/**
 * The trailer of the series detail screen (the activity's `trailerController`, read by
 * SeriesDetailClickListener 1): [context] is the series' YouTube trailer, once its info is known.
 */
class SeriesTrailer(val host: SeriesDetailActivity, private val button: View) {
    var context: String? = null
        set(value) {
            field = value
            updateButtonState()
        }

    /** A lookup has run. */
    var ready = false
    val second = LazyProvider(host)

    /** The TMDB service has no videos call for shows, so a lookup finds no trailer beyond the series' own. */
    suspend fun fetchTrailer(tmdbId: Int) {
        ready = true
        Toast.makeText(host, R.string.movie_detail_trailer_unavailable, Toast.LENGTH_SHORT).show()
        updateButtonState()
    }

    fun updateButtonState() {
        button.isEnabled = !context.isNullOrBlank() || !ready
        button.alpha = if (button.isEnabled) 1f else 0.45f
    }
}
