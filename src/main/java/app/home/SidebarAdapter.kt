/*
 * Binds the sidebar navigation rows and tracks which row is selected. Rows take stable ids from
 * item ids, so setSelectedId can find an item by id and redraw only the old and new rows. Each
 * bound row gets three handlers: a SidebarFocusListener told whether the row is selected, a click
 * handler that passes the row position to imageLoader, and a key listener that hands D-pad right
 * to onMoveRight.
 */
package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import android.view.KeyEvent
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.SidebarItem

public class SidebarAdapter(
    val items: List<SidebarItem>,
    val onItemSelected: (SidebarItem) -> Unit,
    val onFocusChanged: (View, SidebarItem, Boolean) -> Unit,
    val onMoveRight: () -> Boolean,
    /** Called with the clicked row's position. */
    val imageLoader: (Int) -> Unit
) : RecyclerView.Adapter<SidebarViewHolder>() {
    // Its first-commit value, FocusCallback(7), is in no file; focus changes reach onFocusChanged.
    val dispatcher: (Boolean) -> Unit = {}

    // Starts on the item with id 1, or on the first item when there is none
    public var selectedIndex: Int = items.indexOfFirst { it.id == 1 }.takeIf { it >= 0 } ?: 0

    init {
        // Stable ids depend on every item id being unique, because RecyclerView tracks rows by
        // these ids.
        setHasStableIds(true)
    }

    override fun getItemId(
        position: Int
    ): Long = items[position].id.toLong()

    fun setSelectedId(
        id: Int
    ) {
        val index = items.indexOfFirst { it.id == id }
        // Unknown ids and the index that is already selected are ignored, so neither causes a
        // redraw.
        if (index != -1 && index != selectedIndex) {
            val oldIndex = selectedIndex
            selectedIndex = index
            // selectedIndex can be -1 after the settings button takes focus, and then there is no
            // old row to redraw.
            if (oldIndex != -1) {
                notifyItemChanged(oldIndex)
            }
            notifyItemChanged(selectedIndex)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SidebarViewHolder = SidebarViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_sidebar_nav, parent, false))

    override fun onBindViewHolder(
        holder: SidebarViewHolder,
        position: Int
    ) {
        val item = items[position]
        val selected = position == selectedIndex
        val adapter = holder.adapter
        holder.itemView.apply {
            holder.titleView.text = item.title
            holder.iconView.setImageResource(item.iconRes)
            // The first row points its up focus at itself, so D-pad up on the top row stays put;
            // other rows use -1, which leaves the default focus search.
            if (holder.bindingAdapterPosition == 0) {
                nextFocusUpId = id
            } else {
                nextFocusUpId = -1
            }
            setBackgroundResource(0)
            holder.iconView.setColorFilter(if (selected) -1906448 else -10193781)
            // The indicator shows only on the selected row while it is unfocused; a focused row
            // shows its state through color instead.
            holder.selectionIndicator.visibility = if (selected && !hasFocus()) View.VISIBLE else View.INVISIBLE
            val shouldShow = resources.getBoolean(R.bool.nav_items_show_label)
            holder.titleView.alpha = if (shouldShow) 1f else 0f
            holder.titleView.visibility = if (shouldShow) View.VISIBLE else View.GONE
            // The row's selected state at bind time decides which resting color and indicator
            // state the listener restores when focus leaves.
            setOnFocusChangeListener(SidebarFocusListener(
                adapter = adapter,
                item = item,
                holder = holder,
                dpadFocusEnabled = selected,
            ))
            // NO_POSITION (-1) is skipped, so a click during a layout change does nothing.
            setOnClickListener { holder.bindingAdapterPosition.let { if (it != -1) adapter.imageLoader(it) } }
            // DPAD_RIGHT asks onMoveRight, whose result decides whether the key is consumed.
            setOnKeyListener { _, keyCode, event ->
                event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && adapter.onMoveRight()
            }
        }
    }

    override fun getItemCount(): Int = items.size
}
