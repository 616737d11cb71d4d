/*
 * Holds one channel row's logo and name views, and passes its focus glow view to
 * MediaCacheHolder.applyFocusHighlight once, when the holder is created.
 */
package app.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.media.MediaCacheHolder
import com.debridxtream.tv.R

class ChannelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val logoView: ImageView = view.findViewById(R.id.iv_channel_logo)
    val nameView: TextView = view.findViewById(R.id.tv_channel_name)

    init {
        val glowView = view.findViewById<View>(R.id.view_focus_glow)
        MediaCacheHolder.applyFocusHighlight(glowView)
    }
}
