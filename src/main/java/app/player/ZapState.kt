/*
 * Holds a category's channel list with the current zap position; withIndex copies it, replacing
 * only zapIndex.
 */
package app.player

data class ZapState(
    val categoryId: String,
    val categoryName: String?,
    val channels: List<ZapChannel>,
    val zapIndex: Int,
) {
    fun withIndex(i: Int): ZapState {
        return ZapState(categoryId = categoryId, categoryName = categoryName, channels = channels, zapIndex = i)
    }
}
