package app.live

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.debridxtream.tv.R

/**
 * A channel row of the classic list (`item_channel_horizontal`): name, programme on air with its
 * progress, quality/EPG/pay badges, favourite mark, number and logo. A layout without the name
 * view is the name-only or the plain variant.
 */
class ChannelHolder(view: View) : RecyclerView.ViewHolder(view) {
    val nameView: TextView? = view.findViewById(R.id.tv_channel_name)
    val epgTitleView: TextView? = view.findViewById(R.id.tv_channel_epg)
    val epgProgressBar: ProgressBar? = view.findViewById(R.id.pb_channel_epg)
    val fourKBadge: View? = view.findViewById(R.id.tv_channel_badge_4k)
    val hdBadge: View? = view.findViewById(R.id.tv_channel_badge_hd)
    val epgBadge: View? = view.findViewById(R.id.tv_channel_badge_epg)
    val payBadge: View? = view.findViewById(R.id.tv_channel_badge_pay)
    val favoriteIcon: View? = view.findViewById(R.id.iv_channel_favorite)
    val qualityView: TextView? = view.findViewById(R.id.tv_channel_quality)
    val numberView: TextView? = view.findViewById(R.id.tv_channel_number)
    val nameOnlyView: TextView? = view.findViewById(R.id.tv_channel_name_only)
    val unknownNameView: TextView? = view.findViewById(R.id.tv_channel_unknown)
    private val logoView: ImageView? = view.findViewById(R.id.iv_channel_logo)
    val isFullMode: Boolean get() = nameView != null
    val isNameOnlyMode: Boolean get() = nameOnlyView != null
    var displayName: String? = null

    /** Shows the channel's logo; a missing one clears the previous row's. */
    fun loadIcon(url: String?) {
        val logo = logoView ?: return
        if (url.isNullOrBlank()) { Glide.with(logo).clear(logo); logo.setImageDrawable(null) } else Glide.with(logo).load(url).fitCenter().into(logo)
    }
}
