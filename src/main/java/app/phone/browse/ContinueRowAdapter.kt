/*
 * Binds a plain list of continue-watching entries to tiles inflated from a layout, with no holder
 * class of its own, so every lookup goes through findViewById on each bind. Replacing the list is
 * the only way to change the row, and each replacement redraws all of it. When the list is empty
 * the row has no items, so the grid shows no tiles above the posters.
 */
package app.phone.browse

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.home.ContinueWatchingViewHolder
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem

/**
 * The browse grid's continue row: the section's Continue Watching titles, each a full-width card
 * (ContinueRowSpanLookup) above the posters; a card plays on from where it stopped ([onResume]).
 */
class ContinueRowAdapter(private val onResume: (ContinueWatchingItem) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The list is not diffed. Any assignment, even of an equal list, triggers notifyDataSetChanged
     * and rebinds every tile.
     */
    var items: List<ContinueWatchingItem> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_phone_continue, parent, false).apply {
            // The inflated layout params are kept and only their width is changed, so the layout
            // file's height and margins still apply.
            layoutParams = layoutParams.apply { width = ViewGroup.LayoutParams.MATCH_PARENT }
        }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.phone_cw_title).text = ContinueWatchingViewHolder.displayTitle(item)
        view.findViewById<TextView>(R.id.phone_cw_time).text = item.formattedProgress
        view.findViewById<ProgressBar>(R.id.phone_cw_progress).progress = item.progressPercentage
        val image = view.findViewById<ImageView>(R.id.phone_cw_image)
        // The backdrop is preferred and the poster is the fallback. Loading into the ImageView
        // lets Glide replace a recycled tile's earlier request.
        Glide.with(image).load(item.backdropUrl ?: item.posterUrl).centerCrop().into(image)
        // The listener is set again on every bind, so a recycled tile resumes the entry now at its
        // position rather than the one it showed before.
        view.findViewById<android.view.View>(R.id.phone_cw_tile).setOnClickListener { onResume(item) }
    }
}
