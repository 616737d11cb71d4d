package app.series

import android.view.View

/**
 * Focus listener shared by several screens; [branch] selects which behaviour runs,
 * [target] and [argument] carry the objects that behaviour needs. Branch 0 is the series detail's
 * episode rows, 2 its season chips; the other screens' branches are split out as FocusDispatcher2.
 */
class FocusDispatcher(
    val branch: Int,
    val target: Any?,
    val argument: Any?
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // The branch number picks which holder and argument types are cast below, so a branch
        // value paired with the wrong objects fails with a ClassCastException at the first cast.
        when (this.branch) {
            0 -> {
                val viewHolder = this.target as EpisodeViewHolder
                val episodeAdapter = this.argument as EpisodeAdapter
                if (hasFocus) {
                    val position = viewHolder.bindingAdapterPosition
                    // A position of -1 is skipped, so no item lookup runs when the holder reports
                    // -1.
                    if (position != -1) {
                        episodeAdapter.onFocus.invoke(episodeAdapter.getItem(position) as EpisodeItem)
                    }
                }
            }
            2 -> {
                val adapter = this.target as ContentListAdapter
                val item = this.argument as SeasonUiModel
                if (hasFocus) {
                    // The selected key is stored before the handler runs, so the handler already
                    // sees the new selection.
                    adapter.selectedId = item.key
                    (adapter.focusHandler as AdapterCallback).invoke(item)
                }
            }
        }
    }
}
