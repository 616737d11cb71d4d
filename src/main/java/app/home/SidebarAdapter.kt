package app.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.series.ViewKeyHandler
import app.storage.Sp_FilePath
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.SidebarItem
import repository.FocusCallback

public class SidebarAdapter(
    val items: List<SidebarItem>,
    val onItemSelected: (SidebarItem) -> Unit,
    val onFocusChanged: (View, SidebarItem, Boolean) -> Unit,
    val onItemPressed: OnItemPressed,
    val imageLoader: Sp_FilePath
) : RecyclerView.Adapter<SidebarViewHolder>() {
    val dispatcher: (Boolean) -> Unit = FocusCallback(7)

    // Starts on the item with id 1, or on the first item when there is none
    public var selectedIndex: Int = items.indexOfFirst { it.id == 1 }.takeIf { it >= 0 } ?: 0

    init {
        // Stable ids come from SidebarItem.id, so ids must be unique across items, or RecyclerView
        // can mix up rows.
        setHasStableIds(true)
    }

    override fun getItemId(
        position: Int
    ): Long = items[position].id.toLong()

    fun setSelectedId(
        id: Int
    ) {
        val index = items.indexOfFirst { it.id == id }
        // Unknown ids and reselecting the current row are ignored, which avoids redundant rebinds.
        if (index != -1 && index != selectedIndex) {
            val oldIndex = selectedIndex
            selectedIndex = index
            // selectedIndex is -1 after the nav item takes focus, and then there is no old row to
            // refresh.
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
            // Only the first row points its up focus at itself, so pressing up there stays put. -1
            // restores the default focus search.
            if (holder.bindingAdapterPosition == 0) {
                nextFocusUpId = id
            } else {
                nextFocusUpId = -1
            }
            setBackgroundResource(0)
            holder.iconView.setColorFilter(if (selected) -1906448 else -10193781)
            // The bar shows on the selected row only while the row is not focused. The focus
            // listener keeps it in sync afterwards.
            holder.selectionIndicator.visibility = if (selected && !hasFocus()) View.VISIBLE else View.INVISIBLE
            val shouldShow = resources.getBoolean(R.bool.nav_items_show_label)
            holder.titleView.alpha = if (shouldShow) 1f else 0f
            holder.titleView.visibility = if (shouldShow) View.VISIBLE else View.GONE
            // A new listener on each bind captures the current selected flag.
            setOnFocusChangeListener(SidebarFocusListener(
                adapter = adapter,
                item = item,
                holder = holder,
                dpadFocusEnabled = selected,
            ))
            setOnClickListener(HomeClickListener(5, holder, adapter))
            setOnKeyListener(ViewKeyHandler(adapter, 5))
        }
    }

    override fun getItemCount(): Int = items.size
}
