/*
 * Pairs a category row count with the newest cachedAt timestamp, which may be null.
 */
package app.db.iptv

data class CategoryCacheFreshness(
    val rowCount: Int,
    val newestCachedAt: Long?
)
