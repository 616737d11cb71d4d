/*
 * Holds the display values and click action for one ranked row; the trend text and colour have
 * defaults.
 */
package app.ui2

internal data class StremioTop10Row(
    val rank: String,
    val rankColor: Int,
    val title: String,
    val meta: String,
    val trend: String = "\u2192",
    val trendColor: Int = -12102295,
    val posterUrl: String?,
    val upcoming: Boolean,
    val onClick: () -> Unit
)
