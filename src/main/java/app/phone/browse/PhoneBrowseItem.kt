package app.phone.browse

/**
 * One card of the browse grid. Null quality or episodeBadge hides its view, blank meta hides its
 * view, and a blank posterUrl falls back to backdropUrl.
 */
data class PhoneBrowseItem(
    val id: String,
    val title: String,
    val posterUrl: String?,
    val backdropUrl: String?,
    val meta: String,
    val quality: String?,
    val containerExtension: String?,
    val episodeBadge: String? = null,
)
