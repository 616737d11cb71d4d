/*
 * Pairs a category id with a count of rows in it.
 */
package app.db.iptv

data class CategorySeriesCount(
    val categoryId: String,
    val count: Int,
)
