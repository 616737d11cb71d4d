package app.sources

/** Parameter set for a discover query. */
data class DiscoverParams(
    val sortBy: String,
    val page: Int,
    val originalLanguage: String?,
    val watchProviders: String?,
    val watchRegion: String?,
    val dateLte: String,
    val dateGte: String?,
    val voteCountGte: Int?,
    val withGenres: String?,
)
