package app.cache3

/** A row of `series_v2_core` (primary key series_id), the series v2 core's series cache. */
data class SeriesEntity2(
    val seriesId: String,
    val name: String?,
    val cover: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    val rating: String? = null,
    val categoryId: String? = null,
    val cachedAt: Long = System.currentTimeMillis(),
)
