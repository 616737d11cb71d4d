package app.movie.detail

import android.content.Intent
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbImageUrl
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovie
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import repository.Stream

/**
 * Callbacks for [MovieDetailActivity], switched on [kind]: most store a text value on the activity,
 * the others launch an intent, open a similar movie, play a stream or hand a value to the debrid
 * sources.
 */
internal class MovieDetailSetter(
    private val activity: MovieDetailActivity,
    private val kind: Int,
) : (Any?) -> Unit {
    /**
     * The value is cast without a check, so a value of the wrong type for the kind throws
     * ClassCastException. Every kind outside 0 to 10 sets movieCast.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            0-> activity.moviePlot = value as String
            1-> activity.movieBackdrop = value as String
            2-> activity.movieYear = value as String
            3-> activity.movieDuration = value as String
            4-> activity.movieRating = value as String
            5-> {
                val intent = value as Intent
                activity.activityLauncher.launch(intent, null)
            }
            6-> {
                // tap a similar-movie tile -> launch MovieDetailActivity for it
                val item = value as TmdbMovie
                // A similar movie without a TMDB id is ignored and no screen opens.
                val tmdbId = item.id ?: return
                val id = tmdbId.toString()
                activity.startActivity(
                    Intent(activity, MovieDetailActivity::class.java).apply {
                        putExtra("MOVIE_ID", id)
                        putExtra("MOVIE_NAME", item.title)
                        putExtra("MOVIE_ICON", TmdbImageUrl.getPosterUrl(item.posterPath))
                        putExtra("MOVIE_BACKDROP", TmdbImageUrl.getBackdropUrl(item.backdropPath))
                        // Keeps the first four characters of the date, so "2019-05-31" becomes
                        // "2019". A null date gives a null extra.
                        putExtra("MOVIE_YEAR", item.releaseDate?.take(4))
                        putExtra("MOVIE_RATING", item.voteAverage?.toString())
                        // This is the same string the watch button compares categoryId against
                        // when it decides to list debrid sources.
                        putExtra("MOVIE_CATEGORY_ID", "debrid")
                    },
                )
            }
            7-> {
                // tap a stream row -> play it
                val stream = value as Stream
                activity.movieDebridSources.selectSource(stream.vod.stream_id ?: return)
            }
            8-> activity.movieGenre = value as String
            9-> activity.movieDebridSources.selectSource(value as String)
            10-> activity.movieDirector = value as String
            else-> activity.movieCast = value as String
        }
    }
}
