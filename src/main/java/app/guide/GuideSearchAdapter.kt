/*
 * Shows guide search results as two-line rows, with the channel name over the title airing now. A
 * tap reports the row's adapter position to onChoose. Assigning items does not redraw rows by
 * itself.
 */
package app.guide

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** The guide search's results: a channel and what it shows now; choosing one reports its position. */
class GuideSearchAdapter(private val onChoose: (Int) -> Unit) : RecyclerView.Adapter<GuideSearchAdapter.Holder>() {
    var items: List<GuideChannel> = emptyList()

    class Holder(val name: TextView, val now: TextView, view: android.view.View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
        // This lets the row take D-pad focus.
        view.isFocusable = true
        return Holder(view.findViewById(android.R.id.text1), view.findViewById(android.R.id.text2), view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val channel = items[position]
        holder.name.text = channel.name
        holder.name.setTextColor(Color.WHITE)
        // The airing title is looked up when the row binds and stays until it binds again. It is
        // empty when nothing airs.
        holder.now.text = channel.findProgram(System.currentTimeMillis())?.title ?: ""
        // The position is read at click time, so it follows moved rows. It is -1 once the row has
        // been removed.
        holder.itemView.setOnClickListener { onChoose(holder.bindingAdapterPosition) }
    }
}
