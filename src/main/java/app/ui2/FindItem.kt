package app.ui2

/** A title of the discover grid (a TMDB discover result). */
data class FindItem(
    val id: String,
    val title: String,
    val posterUrl: String?,
    val backdropUrl: String?,
    val type: String,
    val year: String?,
    val overview: String?,
    val releaseDate: String?,
    val genreIds: List<Int>?,
    val source: String?,
)
