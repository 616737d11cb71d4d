package app.phone.browse

import androidx.recyclerview.widget.DiffUtil

/**
 * The phone browse's role of the multi-role app.series.ItemDiffCallback (kind 10, moved here):
 * browse cards are the same item by id and the same content when equal.
 */
class ItemDiffCallback(val kind: Int) : DiffUtil.ItemCallback<Any>() {
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        when (kind) {
            10 -> {
                val seasonName = oldItem as PhoneBrowseItem
                val season = newItem as PhoneBrowseItem
                return seasonName.equals(season)
            }
            else -> return oldItem == newItem
        }
    }

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        when (kind) {
            10 -> {
                val seasonName = oldItem as PhoneBrowseItem
                val season = newItem as PhoneBrowseItem
                return seasonName.id == season.id
            }
            else -> return oldItem == newItem
        }
    }
}
