package app.sources

/** A movie or show of the debrid catalog (TMDB), or of the watch history. */
data class VodItem(
    val id: String,
    val title: String,
    val type: String,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val year: String? = null,
    val rating: Double? = null,
    val overview: String? = null,
    @JvmField val favorite: Boolean = false,
)
