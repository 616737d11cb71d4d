/*
 * Shows the size-cap options as selectable chips in a RecyclerView. ListAdapter diffs submitted
 * lists through DIFF_CALLBACK, and onCreateViewHolder inflates a chip whose root view is the
 * TextView. onBindViewHolder marks a chip selected when its option equals selected, and it sets
 * the click and focus handlers again on every bind. Selection changes go through
 * setSelectedOption, which rebinds only the rows affected.
 */
package app.filter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import app.dispatch.RowClickDispatcher
import app.movie.detail.SelectionCallback
import app.series.FocusChangeListener
import app.movie.detail.DetailDiffCallback
import app.ui.binding.SimpleTextBinding
import com.debridxtream.tv.R

class SizeFilterAdapter(val listener: SelectionCallback) :
    ListAdapter<SizeFilterOption, ProxySource>(DIFF_CALLBACK) {

    var selected: SizeFilterOption? = null

    init {
        setHasStableIds(true)
    }

    /**
     * Stable ids come from the label's hash, so the same label keeps its id across submitted
     * lists.
     */
    override fun getItemId(position: Int): Long = getItem(position).label.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProxySource {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter_chip, parent, false)
        val b = SimpleTextBinding(view, view as TextView)
        return ProxySource(this, b)
    }

    override fun onBindViewHolder(holder: ProxySource, position: Int) {
        val option = getItem(position)
        holder.source.textView.setText(option.label)
        val adapter = holder.owner
        val isSelected = option == adapter.selected
        val itemView = holder.source.root
        itemView.isSelected = isSelected
        itemView.setOnClickListener(RowClickDispatcher(11, adapter, option))
        itemView.onFocusChangeListener = FocusChangeListener(holder, isSelected, 2)
    }

    fun setSelectedOption(option: SizeFilterOption) {
        val old = selected
        // Only the old and new rows are rebound. On the first call old is null, so only the new
        // option's row refreshes.
        if (old == option) return
        selected = option
        for (i in 0 until itemCount) {
            val item = getItem(i)
            if (item == old || item == option) notifyItemChanged(i)
        }
    }

    companion object {
        val DIFF_CALLBACK = DetailDiffCallback<SizeFilterOption>(5)
    }
}
