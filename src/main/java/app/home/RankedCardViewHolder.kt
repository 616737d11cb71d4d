/*
 * Holds the views of one ranked poster card, and runs the focus highlight setup on its glow view
 * once, when the holder is created.
 */
package app.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.MediaCacheHolder
import com.debridxtream.tv.R

class RankedCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val posterView: ImageView = view.findViewById(R.id.iv_poster)
    val rankView: TextView = view.findViewById(R.id.tv_rank_number)
    /**
     * The title, subtitle and bubble views are nullable because findViewById returns null for
     * layouts that lack them.
     */
    val titleView: TextView? = view.findViewById(R.id.tv_card_title)
    val subtitleView: TextView? = view.findViewById(R.id.tv_card_sub)
    val infoBubble: View? = view.findViewById(R.id.quick_info_bubble)
    /**
     * Holds the delayed runnable posted by FeaturedFocusListener; it lives on the holder so the
     * next focus change can cancel it.
     */
    var pendingHide: Runnable? = null

    init {
        val glowView = view.findViewById<View>(R.id.view_focus_glow)
        MediaCacheHolder.applyFocusHighlight(glowView)
    }
}
