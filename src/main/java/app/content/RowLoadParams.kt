package app.content

/**
 * Load params for a given row.
 */
data class RowLoadParams(
    val type: String,
    val sortBy: String = "popularity.desc",
    val originalLanguage: String?,
    val watchProviders: String?,
    val watchRegion: String,
    val releaseDateGte: String = "2024-01-01",
)
