package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.content.DebridRow
import app.dispatch.RowClickDispatcher
import com.debridxtream.tv.R

/**
 * The debrid home's rows (HomeAdapter's mode 0, moved): an optional header view (the hero) at
 * position 0, then one [RowViewHolder] a [DebridRow]. [onClick] opens a card's title, [onFocused]
 * a row's see-all grid.
 */
class HomeRowsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    val onClick: Any

    val onFocused: Any

    /** The header view or null. */
    val data: Any?

    var items: Any?

    var aux: Any?

    /** The rows shown; [refresh] redraws them. */
    var rows: List<DebridRow>
        get() = items as List<DebridRow>
        set(value) { items = value }

    fun refresh() = notifyDataSetChanged()

    constructor(onOpenDetail: RowClickHandler, onItemFocused: RowClickHandler, adLayout: View?) : super() {
        onClick = onOpenDetail
        onFocused = onItemFocused
        data = adLayout
        items = emptyList<DebridRow>()
        aux = RecyclerView.RecycledViewPool()
        // Stable ids make getItemId the identity of each position, so it must return the same id
        // for the same item on every call.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        // A header takes one extra position. For example, 3 rows plus a header gives 4 items.
        return (items as List<*>).size + (if (data != null) 1 else 0)
    }

    override fun getItemId(position: Int): Long {
        val header = data as View?
        if (header != null && position == 0) {
            // The header always gets this constant id.
            return -2L
        }
        // Shifts past the header, so with a header present, position 1 maps to row 0.
        val row = (items as List<*>)[position - (if (header != null) 1 else 0)] as DebridRow
        return row.id.hashCode().toLong()
    }

    override fun getItemViewType(position: Int): Int {
        // The header is view type 0, rows are view type 1.
        return if (data != null && position == 0) 0 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RowViewHolder) {
            val row = (items as List<*>)[position - (if (data != null) 1 else 0)] as DebridRow
            val seeAll = holder.seeAllView
            val hasSeeAll = row.hasSeeAll
            val rowItems = row.items
            holder.row = row
            val titleText = holder.titleText
            titleText.text = CardPalette.rowTitle(titleText.context, row)
            // The "see_all" entries are excluded here and at the filter below, so the
            // count matches the cards shown.
            holder.countText?.text = rowItems.count { it.type != "see_all" }.toString()
            // In touch mode the view is always shown, but it only responds to clicks when
            // the row has a see-all.
            seeAll.visibility = if (holder.touchMode || hasSeeAll) View.VISIBLE else View.GONE
            seeAll.isClickable = hasSeeAll
            seeAll.setOnClickListener(RowClickDispatcher(24, row, holder.parentAdapter))
            val rowAdapter = holder.rowAdapter
            rowAdapter.items = rowItems.filter { it.type != "see_all" }
            // The nested list is replaced wholesale, so the whole nested adapter is
            // refreshed.
            rowAdapter.notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val header = data as View?
        if (viewType == 0) {
            // The header view is reused, so detach it from any previous parent first.
            val headerParent = header?.parent as? ViewGroup
            headerParent?.removeView(header)
            // getItemViewType returns 0 only when a header exists, so header is non-null
            // here.
            return HeaderViewHolder(header!!)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_stremio_row, parent, false)
        return RowViewHolder(this, view)
    }
}
