package app.content

import app.sources.VodItem

/** A card of the debrid home's rows: a TMDB title, a history entry, or a row's "see_all" tile. */
data class DebridContentItem(
    val id: String,
    val title: String,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val type: String = "movie",
    val year: String? = null,
    val overview: String? = null,
    val releaseDate: String? = null,
    val genreIds: List<Int>? = null,
    val source: String? = null,
    val rating: String? = null,
    val durationMs: Long? = null,
    val resumePositionMs: Long? = null,
)

/** One row of the debrid home; a row built from a discover query ([showTitle]) has a see-all grid. */
data class DebridRow(
    val id: String,
    val title: String,
    val items: List<DebridContentItem>,
    val showTitle: Boolean,
) {
    val hasSeeAll: Boolean get() = showTitle
}

/** A row that failed to load, and why. */
data class SectionError(val sectionId: String, val message: String?)

fun VodItem.toDebridContentItem() = DebridContentItem(
    id = id, title = title, posterUrl = posterUrl, backdropUrl = backdropUrl, type = type, year = year,
    overview = overview, rating = rating?.takeIf { it > 0 }?.let { "%.1f".format(java.util.Locale.US, it) },
)

/** [this] back as the catalog title that the detail screens open. */
fun DebridContentItem.toVodItem() = VodItem(id, title, type, posterUrl, backdropUrl, year, rating?.toDoubleOrNull(), overview)
