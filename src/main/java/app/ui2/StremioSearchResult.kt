/*
 * Data for one search result card: its texts, type badge colors, live flag, poster and click
 * action.
 */
package app.ui2

data class StremioSearchResult(
    val title: String,
    val sub: String,
    val typeLabel: String,
    val typeColor: Int,
    val typeBg: Int,
    val typeBorder: Int,
    val isLive: Boolean,
    val posterUrl: String?,
    val onClick: () -> Unit,
)
