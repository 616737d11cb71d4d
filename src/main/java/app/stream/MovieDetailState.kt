package app.stream

import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovie

/**
 * What the movie detail screen shows: the movie's fields as the server (and, when enriched, TMDB)
 * gives them; [loading] while a load runs, [error] when it failed.
 */
data class MovieDetailState(
    val loading: Boolean = false,
    val title: String? = null,
    val trailerKey: String? = null,
    val overview: String? = null,
    val year: String? = null,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val genres: String? = null,
    val rating: Double? = null,
    val tmdbId: Int? = null,
    val imdbId: String? = null,
    val director: String? = null,
    val cast: String? = null,
    val contentRating: String? = null,
    val runtimeMin: Int? = null,
    val castList: List<Any> = emptyList(),
    val containerExtension: String? = null,
    /** TMDB's titles like this one (the v2 detail's similar row). */
    val similar: List<TmdbMovie> = emptyList(),
    val error: String? = null,
)
