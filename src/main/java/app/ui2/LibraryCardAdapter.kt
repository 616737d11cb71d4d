/*
 * Adapter that fills one library card per entry of items. Each bind reads everything from the
 * StremioLibraryCard, including the badge colours, the progress value and the click action.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.debridxtream.tv.R

/** The library grid's cards: poster, status badge in its colours, title, year and watched progress. */
class LibraryCardAdapter : RecyclerView.Adapter<LibraryCardHolder>() {
    /**
     * Assigning a new list does not notify the adapter, so whoever sets it must also trigger a
     * redraw.
     */
    var items: List<StremioLibraryCard> = emptyList()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LibraryCardHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_stremio_library_card, parent, false))

    override fun onBindViewHolder(holder: LibraryCardHolder, position: Int) {
        val card = items[position]
        holder.title.text = card.title
        holder.year.text = card.year
        holder.status.text = card.status
        holder.status.setTextColor(card.statusColor)
        holder.status.setBackgroundColor(card.statusBg)
        holder.progressWrap.visibility = if (card.hasProgress) View.VISIBLE else View.GONE
        // The fill width is progress × 1.2 × holder.density: progress 50 at density 2 gives 120
        // px. It is set even when the bar is hidden.
        holder.progressFill.layoutParams = holder.progressFill.layoutParams.apply { width = (card.progress * 1.2f * holder.density).toInt() }
        Glide.with(holder.image).load(card.posterUrl).centerCrop().into(holder.image)
        // The listener is set again on every bind, so a recycled card calls the onClick of the
        // entry it now shows.
        holder.card.setOnClickListener { card.onClick() }
    }
}
