/*
 * Binds content items to poster cards and forwards a card's click. Callers replace items and then
 * call refresh, which rebinds every card.
 */
package app.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.content.DebridContentItem
import app.ui2.PosterViewHolder
import com.bumptech.glide.Glide
import com.debridxtream.tv.R

/** The poster cards of a debrid home row; a card's click hands its title to [onItemClick]. */
class ContentAdapter(val onItemClick: (DebridContentItem) -> Unit) : RecyclerView.Adapter<PosterViewHolder>() {
    var items: List<DebridContentItem> = emptyList()

    fun refresh() = notifyDataSetChanged()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PosterViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_stremio_poster, parent, false))

    override fun onBindViewHolder(holder: PosterViewHolder, position: Int) {
        val item = items[position]
        holder.titleText.text = item.title
        holder.yearText.text = item.year.orEmpty()
        holder.qualityText.text = item.rating?.let { "★ $it" }.orEmpty()
        // The percent of the title already played: a resume point of 1,800,000 ms in 7,200,000 ms
        // gives 25. A null or zero duration, or no resume point, gives 0.
        val progress = item.durationMs?.takeIf { it > 0 }?.let { ((item.resumePositionMs ?: 0L) * 100 / it).toInt() } ?: 0
        holder.progressWrap.visibility = if (progress > 0) View.VISIBLE else View.GONE
        // The bar is 1.2 units per percent times holder.density, so 25 percent at density 2 is 60
        // px, and a full title is 120 units wide.
        holder.progressFill.layoutParams = holder.progressFill.layoutParams.apply { width = (progress * 1.2f * holder.density).toInt() }
        Glide.with(holder.posterImage).load(item.posterUrl ?: item.backdropUrl).centerCrop().into(holder.posterImage)
        holder.card.setOnClickListener { onItemClick(item) }
    }
}
