/*
 * Holds one channel row's logo, name and now-playing views, looked up once from the inflated item,
 * together with its ChannelAdapter; the HD and 4K badges are nullable, so a layout may leave them
 * out.
 */
package app.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.debridxtream.tv.R

class ChannelViewHolder(val adapter: ChannelAdapter, itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
    val logoView: ImageView = itemView.findViewById(R.id.iv_channel_logo_modern)
    val nameView: TextView = itemView.findViewById(R.id.tv_channel_name_modern)
    val nowPlayingView: TextView = itemView.findViewById(R.id.tv_now_playing_modern)
    val hdBadge: TextView? = itemView.findViewById(R.id.badge_hd_modern)
    val fourKBadge: TextView? = itemView.findViewById(R.id.badge_4k_modern)
}
