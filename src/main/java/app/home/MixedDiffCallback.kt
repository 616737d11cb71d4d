/*
 * Gives DiffUtil item identity and equality for several home lists, chosen by kind: 0 for
 * continue-watching items, 1 for recent live channels, 2 for featured items, and anything else for
 * XtreamCategory rows. The first three kinds match items by CoroutineUtils.itemKey and categories
 * by category_id, and all kinds compare contents with equals. For categories the old side is read
 * from a CategoryListAdapter, so its categories must still hold the old list when the diff runs.
 */
package app.home

import androidx.recyclerview.widget.DiffUtil
import app.coroutines.CoroutineUtils
import app.settings.CategoryListAdapter
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem
import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory

class MixedDiffCallback(
    private val oldData: Any,
    private val newData: List<*>,
    private val kind: Int
) : DiffUtil.Callback() {
    // Kinds 0-2 hold the old items in a list; any other kind reads them from a category list
    // adapter (CategoryListAdapter).
    override fun getOldListSize() = when (kind) {
        0, 1, 2 -> (oldData as List<*>).size
        else -> (oldData as CategoryListAdapter).categories.size
    }
    override fun getNewListSize() = newData.size
    /**
     * A pair of the wrong type throws ClassCastException instead of returning false.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return when (kind) {
            0 -> CoroutineUtils.itemKey((oldData as List<*>)[oldItemPosition] as ContinueWatchingItem) ==
                CoroutineUtils.itemKey(newData[newItemPosition] as ContinueWatchingItem)
            1 -> CoroutineUtils.itemKey((oldData as List<*>)[oldItemPosition] as RecentLiveChannelItem) ==
                CoroutineUtils.itemKey(newData[newItemPosition] as RecentLiveChannelItem)
            2 -> CoroutineUtils.itemKey((oldData as List<*>)[oldItemPosition] as FeaturedItem) ==
                CoroutineUtils.itemKey(newData[newItemPosition] as FeaturedItem)
            else -> ((oldData as CategoryListAdapter).categories[oldItemPosition] as XtreamCategory).category_id ==
                (newData[newItemPosition] as XtreamCategory).category_id
        }
    }
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return when (kind) {
            0, 1 -> (oldData as List<*>)[oldItemPosition] == newData[newItemPosition]
            // Featured items also count as changed when their position differs: an equal item
            // moving from position 3 to 2 is reported as changed and rebound, not only moved.
            2 -> oldItemPosition == newItemPosition &&
                (oldData as List<*>)[oldItemPosition] == newData[newItemPosition]
            else -> (oldData as CategoryListAdapter).categories[oldItemPosition] == newData[newItemPosition]
        }
    }
}
