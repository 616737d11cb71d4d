/*
 * Holds how many vod_v2 rows share one category id.
 */
package app.db.iptv

data class CategoryMovieCount(
    val categoryId: String,
    val count: Int,
)
