/*
 * Holds the details matched for one title: images, text metadata, cast list and runtime.
 * trailerKey defaults to null when it is not supplied.
 */
package app.flow2

data class TmdbMatch(
    val id: Int,
    val backdropUrl: String?,
    val posterUrl: String?,
    val overview: String?,
    val releaseDate: String?,
    val genres: String?,
    val voteAverage: String?,
    val imdbId: String?,
    val director: String?,
    val cast: List<String>,
    val ageRating: String?,
    val runtime: Int?,
    val trailerKey: String? = null,
)
