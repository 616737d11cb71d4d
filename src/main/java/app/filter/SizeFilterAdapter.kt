package app.filter

import app.player.tasks.f_2
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.dispatch.RowClickDispatcher
import app.focus.FocusAnimUtils
import app.movie.detail.SelectionCallback
import app.series.FocusChangeListener
import app.series.ItemDiffCallback
import app.ui.binding.SimpleTextBinding
import com.debridxtream.tv.R

/**
 * Selection is held here, not in the items, so changing it rebinds rows instead of submitting a
 * new list.
 */
class SizeFilterAdapter(val listener: SelectionCallback) :
    ListAdapter<SizeFilterOption, EpisodeAdapter>(DIFF_CALLBACK) {

    var selected: SizeFilterOption? = null

    init {
        setHasStableIds(true)
    }

    /**
     * Ids come from the label's hash, so labels must be unique in the list; two options with the
     * same label would share an id.
     */
    override fun getItemId(position: Int): Long = getItem(position).label.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeAdapter {
        val b = f_2.W(R.layout.item_filter_chip, LayoutInflater.from(parent.context), parent) as SimpleTextBinding
        return EpisodeAdapter(this, b)
    }

    override fun onBindViewHolder(holder: EpisodeAdapter, position: Int) {
        val option = getItem(position)
        holder.binding.textView.setText(option.label)
        val adapter = holder.adapter
        // Data-class equality, so an equal but separate instance still shows as selected.
        val isSelected = option == adapter.selected
        val itemView = holder.binding.root
        itemView.isSelected = isSelected
        itemView.setOnClickListener(RowClickDispatcher(11, adapter, option))
        itemView.onFocusChangeListener = FocusChangeListener(holder, isSelected, 2)
    }

    override fun onViewRecycled(holder: EpisodeAdapter) {
        // Clears the focus animation so it does not carry over to the next item bound to this
        // view.
        FocusAnimUtils.clearFocusAnimation(holder.itemView)
    }

    fun setSelectedOption(option: SizeFilterOption) {
        val old = selected
        // Re-selecting the current option does nothing; otherwise only the old and new rows are
        // rebound.
        if (old == option) return
        selected = option
        for (i in 0 until itemCount) {
            val item = getItem(i)
            if (item == old || item == option) notifyItemChanged(i)
        }
    }

    companion object {
        val DIFF_CALLBACK = ItemDiffCallback(5)
    }
}
