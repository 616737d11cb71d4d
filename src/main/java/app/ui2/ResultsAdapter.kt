/*
 * Binds a list of search results into poster cards in a RecyclerView. setItems swaps the whole
 * list, then each bind fills one recycled holder from the result at that position: a placeholder
 * gradient and Glide-loaded poster, a fixed overlay gradient, title and meta text, a coloured type
 * badge and a live marker. Clicks go to the result's own onClick.
 */
package app.ui2

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.debridxtream.tv.R

internal class ResultsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<StremioSearchResult> = emptyList()
    init { setHasStableIds(true) }
    /**
     * Redraws every row with no diffing, so all visible rows are rebound even when only one result
     * changed.
     */
    fun setItems(list: List<StremioSearchResult>) { items = list; notifyDataSetChanged() }
    /**
     * The id is the row position, so every row in the list has a distinct id.
     */
    override fun getItemId(position: Int): Long =
        position.toLong()
    override fun getItemCount(): Int = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_stremio_search_result, parent, false)
        return SearchResultHolder(v)
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder returns a SearchResultHolder for every view
        // type.
        val h = holder as SearchResultHolder
        val r = items[position]
        val root = h.card
        val poster = h.image
        val density = h.density

        // Placeholder gradient shown behind the poster while it loads
        val posterBackground = GradientDrawable()
        posterBackground.cornerRadius = 4 * density
        // The palette index wraps position into 0..11, and the added 12 with a second modulo keeps
        // it non-negative; position 13 picks index 1. The second colour is fixed.
        posterBackground.setColors(intArrayOf(POSTER_PALETTE[(position % 12 + 12) % 12], -16052457))
        posterBackground.orientation = GradientDrawable.Orientation.TL_BR
        poster.background = posterBackground
        poster.clipToOutline = true
        // Clears the recycled image so the previous row's poster is not shown while Glide loads
        // this one.
        poster.setImageDrawable(null)
        Glide.with(poster).load(r.posterUrl).into(poster)

        h.overlay.background = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(-435812082, 395534)
        )
        h.titleView.text = r.title
        h.metaView.text = r.sub

        val badge = h.typeView
        badge.text = r.typeLabel
        badge.setTextColor(r.typeColor)
        val badgeBackground = GradientDrawable()
        // Radius and stroke scale with density. The stroke width is truncated to whole pixels, so
        // density 2.75 gives 2.
        badgeBackground.cornerRadius = 1.5f * density
        badgeBackground.setColor(r.typeBg)
        badgeBackground.setStroke((1 * density).toInt(), r.typeBorder)
        badge.background = badgeBackground

        // GONE takes no layout space, unlike INVISIBLE.
        h.liveView.visibility = if (r.isLive) View.VISIBLE else View.GONE
        // Rebinding the listener makes a recycled card call the current row's onClick.
        root.setOnClickListener { r.onClick() }
    }
}
