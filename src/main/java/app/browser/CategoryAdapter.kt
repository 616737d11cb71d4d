/*
 * Rows are diffed through ItemDiffCallback.categoryCallback. The selection is kept in selectedId,
 * outside the items, so a change to it shows only in rows that are bound again; the focus listener
 * reads it afresh on each focus change.
 */
package app.browser

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.player.CategoryViewHolder2
import app.player.ItemDiffCallback
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory

/**
 * The categories of the live player's channel browser: each with its short code, the selected one
 * marked; a click picks it ([onSelect] gets its id), D-pad right hands focus to the channel grid.
 */
class CategoryAdapter(
    val onSelect: (String) -> Unit,
    val onMoveRight: () -> Unit,
) : ListAdapter<XtreamCategory, CategoryViewHolder2>(ItemDiffCallback.categoryCallback as DiffUtil.ItemCallback<XtreamCategory>) {
    var selectedId: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder2 =
        CategoryViewHolder2(this, LayoutInflater.from(parent.context).inflate(R.layout.item_browser_category, parent, false))

    override fun onBindViewHolder(holder: CategoryViewHolder2, position: Int) {
        val category = getItem(position)
        val id = category.category_id
        val name = category.category_name.orEmpty()
        holder.categoryName.text = name
        // The code is the first two letters of the name in upper case ("Sports" gives "SP"); a
        // one-letter name gives one letter, and an empty name gives an empty code.
        holder.categoryCode.text = name.take(2).uppercase()
        // A category without an id is never marked, even while selectedId is null.
        val selected = id != null && id == selectedId
        holder.activeIndicator.visibility = if (selected) android.view.View.VISIBLE else android.view.View.INVISIBLE
        // The highlight follows the view's current focus, since a recycled view may already hold
        // focus when it is bound again.
        holder.applyHighlight(holder.itemView.isFocused, selected)
        holder.itemView.setOnFocusChangeListener { _, focused -> holder.applyHighlight(focused, id != null && id == selectedId) }
        holder.itemView.setOnClickListener { id?.let(onSelect) }
        // Only the key-down of D-pad right is consumed, so the default focus search does not also
        // move focus; its key-up and every other key pass on.
        holder.itemView.setOnKeyListener { _, keyCode, event ->
            val right = event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
            if (right) onMoveRight()
            right
        }
    }
}
