package app.ui2

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.DebridContentItem
import app.content.DebridRow
import app.settings.ContentAdapter
import com.debridxtream.tv.R

/**
 * One row of the debrid home (layout `item_stremio_row`): its title, card count, see-all button
 * and the horizontal list of its cards; a card's click goes to the rows adapter's [HomeRowsAdapter.onClick].
 */
class RowViewHolder(val parentAdapter: HomeRowsAdapter, view: View) : RecyclerView.ViewHolder(view) {
    var row: DebridRow? = null
    val titleText: TextView = view.findViewById(R.id.row_title)
    val countText: TextView? = view.findViewById(R.id.row_count)
    val seeAllView: View = view.findViewById(R.id.row_see_all)
    /** Touch layouts always show the see-all button. */
    val touchMode: Boolean = !view.resources.getBoolean(R.bool.ui_uses_dpad_focus)
    @Suppress("UNCHECKED_CAST")
    val rowAdapter = ContentAdapter { item: DebridContentItem -> (parentAdapter.onClick as (Any?) -> Unit).invoke(item) }

    init {
        view.findViewById<RecyclerView>(R.id.rv_stremio_row_items).apply {
            layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
            setRecycledViewPool(parentAdapter.aux as RecyclerView.RecycledViewPool)
            adapter = rowAdapter
        }
    }
}
