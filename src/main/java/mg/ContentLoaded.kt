/*
 * Loaded grid state: the accumulated items and whether another page may follow.
 */
package mg

data class ContentLoaded(val items: List<Any?>, val canLoadMore: Boolean) : ContentState() {
    override fun toString() = "Content(items=$items, canLoadMore=$canLoadMore)"
}
