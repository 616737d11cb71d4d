/*
 * Binds season chips for a horizontal list: each row shows a SeasonUiModel's display name and is
 * marked selected when its key equals selectedId. The only constructor sets mode 0, so item ids,
 * view creation and binding all take the season path. Click and focus listeners are rebuilt on
 * every bind, so they carry the season now shown in that row.
 */
package app.series

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R

/** Season chip adapter; its category sidebar mode (1) is split out as ContentListAdapter2. */
class ContentListAdapter : ListAdapter<Any, RecyclerView.ViewHolder> {

    val clickHandler: Function1<*, *>
    val focusHandler: Function<*>
    val mode: Int

    constructor(onClick: AdapterCallback, onFocus: AdapterCallback) : super(ItemDiffCallback(3)) {
        mode = 0
        clickHandler = onClick
        focusHandler = onFocus
        // Stable ids let RecyclerView keep focus and animations tied to a season across list
        // updates; getItemId derives them from each season key's hash.
        setHasStableIds(true)
    }

    /**
     * Read only while binding, so after changing it the affected chips must be rebound to show the
     * new selection.
     */
    var selectedId: String? = null

    override fun getItemId(position: Int): Long = when (mode) {
        0 -> (getItem(position) as SeasonUiModel).key.hashCode().toLong()
        else -> super.getItemId(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_season_chip, parent, false)
                SeasonChipViewHolder(this, view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val chipHolder = (holder as SeasonChipViewHolder)
                val season = getItem(position) as SeasonUiModel
        val selected = season.key == selectedId
        val nameView = chipHolder.seasonName
        nameView.text = season.displayName
        nameView.isSelected = selected
        val itemView = chipHolder.itemView
        itemView.isSelected = selected
        val adapter = chipHolder.adapter
        itemView.setOnClickListener(ClickDispatcher(4, adapter, season))
        itemView.setOnFocusChangeListener(
            FocusDispatcher(2, adapter, season)
        )
            }
        }
    }
}
