package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.home.RankedCardViewHolder
import com.bumptech.glide.Glide
import com.debridxtream.tv.R

/** The discover tab's top 10: rank in its colour, title, meta; a click runs the row's action. */
internal class Top10Adapter : RecyclerView.Adapter<RankedCardViewHolder>() {
    var rows: List<StremioTop10Row> = emptyList()

    fun refresh() = notifyDataSetChanged()

    override fun getItemCount() = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RankedCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ranked_card, parent, false))

    override fun onBindViewHolder(holder: RankedCardViewHolder, position: Int) {
        val row = rows[position]
        holder.rankView.text = row.rank
        holder.rankView.setTextColor(row.rankColor)
        holder.titleView?.text = row.title
        holder.subtitleView?.text = row.meta
        Glide.with(holder.posterView).load(row.posterUrl).centerCrop().into(holder.posterView)
        holder.itemView.setOnClickListener { row.onClick() }
    }
}
