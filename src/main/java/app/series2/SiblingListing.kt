/*
 * A series id with an optional name and a list of category ids.
 */
package app.series2

data class SiblingListing(
    val seriesId: String,
    val name: String?,
    val categoryIds: List<String>,
)
