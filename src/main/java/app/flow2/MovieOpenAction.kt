/*
 * Turns a tap on a TMDB movie tile into a launch of MovieDetailActivity, copying the movie's TMDB
 * fields into intent extras and marking its category as "debrid".
 */
package app.flow2

import android.content.Intent
import androidx.fragment.app.Fragment
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbImageUrl
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovie
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity

/**
 * A TMDB movie tile's click (role 2 of ActionDispatcher, moved): opens the movie's detail as a
 * debrid title.
 */
class MovieOpenAction(private val target: Fragment) : (TmdbMovie) -> Unit {
    override fun invoke(m: TmdbMovie) {
        // A movie without an id is ignored and nothing is started, because every launch carries
        // the id as text in MOVIE_ID.
        val id = m.id?.toString() ?: return
        target.startActivity(Intent(target.requireContext(), MovieDetailActivity::class.java).apply {
            putExtra("MOVIE_ID", id)
            putExtra("MOVIE_NAME", m.title)
            putExtra("MOVIE_ICON", TmdbImageUrl.getPosterUrl(m.posterPath))
            putExtra("MOVIE_BACKDROP", TmdbImageUrl.getBackdropUrl(m.backdropPath))
            // Only the first four characters of the release date are kept, so "2019-05-24" becomes
            // "2019"; a null date passes null.
            putExtra("MOVIE_YEAR", m.releaseDate?.take(4))
            putExtra("MOVIE_RATING", m.voteAverage?.toString())
            putExtra("MOVIE_CATEGORY_ID", "debrid")
        })
    }
}
