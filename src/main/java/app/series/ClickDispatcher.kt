package app.series

import android.view.View

/**
 * The series detail's click roles of app.dispatch.ClickDispatcher, moved: kind 1 an episode row (its
 * holder and adapter), which hands the row's current episode to the adapter's click callback; kind 4 a
 * season chip (its adapter and season).
 */
class ClickDispatcher(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            1 -> (target as EpisodeViewHolder).let { holder ->
                val helper = payload as EpisodeAdapter
                // A position of -1 is skipped, so a click on a holder with no position does
                // nothing.
                holder.bindingAdapterPosition.takeIf { it != -1 }?.let { pos ->
                    val item = helper.getItem(pos)
                    helper.onClick(item)
                }
            }
    4 -> (target as ContentListAdapter).let { adapter ->
        val seasonItem = payload as SeasonUiModel
        // Move the selection highlight from the previous item to the clicked one.
        val oldId = adapter.selectedId
        // Selection is keyed by SeasonUiModel.key, not by list position. Clicking the already
        // selected season skips the redraw but still reaches the click handler below.
        val newId = seasonItem.key
        if (oldId != newId) {
            val prevId = adapter.selectedId
            adapter.selectedId = newId
            if (prevId != newId) {
                val items = adapter.currentList.map { it as SeasonUiModel }
                val oldIdx = items.indexOfFirst { it.key == prevId }
                val newIdx = items.indexOfFirst { it.key == newId }
                // Both rows are redrawn: the old one to drop its highlight, the new one to gain
                // it. Either index is -1 when its key is absent from currentList, and is then
                // skipped.
                if (oldIdx != -1) adapter.notifyItemChanged(oldIdx)
                if (newIdx != -1) adapter.notifyItemChanged(newIdx)
            }
        }
        (adapter.clickHandler as AdapterCallback).invoke(seasonItem)
    }
        }
    }
}
