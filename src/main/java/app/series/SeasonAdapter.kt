package app.series

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R

/** Season chips ([SeasonChipViewHolder]) of the series detail screen; the chip of [selectedKey] shows as selected. */
class SeasonAdapter(
    private val onClick: (Any) -> Unit,
    private val onFocus: (Any) -> Unit,
) : ListAdapter<SeasonUiModel, SeasonChipViewHolder>(Diff) {

    var selectedKey: String? = null
        set(value) {
            if (field == value) return
            field = value
            notifyItemRangeChanged(0, itemCount)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonChipViewHolder =
        SeasonChipViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_season_chip, parent, false))

    override fun onBindViewHolder(holder: SeasonChipViewHolder, position: Int) {
        val season = getItem(position)
        val selected = season.key == selectedKey
        holder.seasonName.text = season.displayName
        holder.seasonName.isSelected = selected
        holder.itemView.isSelected = selected
        holder.itemView.setOnClickListener { onClick(season) }
        holder.itemView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onFocus(season) }
    }

    private object Diff : DiffUtil.ItemCallback<SeasonUiModel>() {
        override fun areItemsTheSame(a: SeasonUiModel, b: SeasonUiModel) = a.key == b.key
        override fun areContentsTheSame(a: SeasonUiModel, b: SeasonUiModel) = a == b
    }
}
