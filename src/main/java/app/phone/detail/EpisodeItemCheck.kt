package app.phone.detail

/**
 * The phone detail's episode item callbacks (QueryDispatcher roles 22 and 23, moved here as
 * written): each only checks the item's type. Waits on app.phone.detail.EpisodeItem.
 */
class EpisodeItemCheck(private val indexOrSlot: Int) : (Any?) -> Any? {
    override fun invoke(it1: Any?): Any? {
        return when (indexOrSlot) {
            22 -> {
                it1 as EpisodeItem
                Unit
            }
            else -> {
                it1 as EpisodeItem
                Unit
            }
        }
    }
}
