/*
 * Binds paged browse items into poster cards for a RecyclerView grid. PagingDataAdapter supplies
 * items as pages load and diffs them with the shared DIFF_CALLBACK. Each bind looks up the card's
 * views by id and hides optional fields that are absent. Click and long-click listeners are
 * replaced on every bind, so a recycled card reports the item it currently shows.
 */
package app.phone.browse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

class PhoneBrowseAdapter(
    val onItemClick: (Any?) -> Unit,
    val onItemLongClick: (Any?) -> Unit,
    // The shared item callback compares any items; here they are browse cards.
) : PagingDataAdapter<PhoneBrowseItem, PhoneBrowseHolder>(@Suppress("UNCHECKED_CAST") (DIFF_CALLBACK as DiffUtil.ItemCallback<PhoneBrowseItem>)) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhoneBrowseHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_phone_browse_card, parent, false)
        return PhoneBrowseHolder(view)
    }

    override fun onBindViewHolder(holder: PhoneBrowseHolder, position: Int) {
        // getItem returns null for a placeholder that hasn't loaded yet, and the holder then keeps
        // whatever it showed before.
        val item = getItem(position) ?: return
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.phone_card_title).text = item.title

        val tvMeta = itemView.findViewById<TextView>(R.id.phone_card_meta)
        tvMeta.text = item.meta
        tvMeta.visibility = if (item.meta.isNotBlank()) View.VISIBLE else View.GONE

        val tvQuality = itemView.findViewById<TextView>(R.id.phone_card_quality)
        tvQuality.text = item.quality ?: ""
        tvQuality.visibility = if (item.quality != null) View.VISIBLE else View.GONE

        val tvEpisodeBadge = itemView.findViewById<TextView>(R.id.phone_card_episodes)
        tvEpisodeBadge.text = item.episodeBadge ?: ""
        tvEpisodeBadge.visibility = if (item.episodeBadge != null) View.VISIBLE else View.GONE

        val ivPoster = itemView.findViewById<ImageView>(R.id.phone_card_poster)
        // A blank or null posterUrl falls back to backdropUrl: poster "" with backdrop "b.jpg"
        // loads b.jpg.
        val imageUrl = item.posterUrl?.takeIf { it.isNotBlank() } ?: item.backdropUrl
        if (!imageUrl.isNullOrBlank()) {
            Glide.with(ivPoster).load(imageUrl).centerCrop().into(ivPoster)
        } else {
            // Clearing cancels any pending load on this recycled view, so an image from a previous
            // item cannot finish into it.
            Glide.with(ivPoster).clear(ivPoster)
            ivPoster.setImageDrawable(null)
        }

        itemView.setOnClickListener(ClickDispatcher(16, this, item))
        itemView.setOnLongClickListener(BrowseLongClickListener(itemView, this, item))
    }

    companion object {
        /**
         * A single instance held by the companion and cast to the item type in the constructor
         * above.
         */
        val DIFF_CALLBACK = ItemDiffCallback(10)
    }
}

/** Holder of one card of the phone browse grid. */
class PhoneBrowseHolder(view: View) : RecyclerView.ViewHolder(view)
