/*
 * Holds category, search text, sort mode, optional genre and title filters.
 */
package app.series

data class SeriesQuery(
    val categoryId: String,
    val searchQuery: String,
    val sortMode: SeriesSortMode,
    val genre: String?,
    val titleFilters: List<String>,
)
