/*
 * Caches the views of one channel row, each found once by id when the row is inflated, so
 * ChannelAdapter can rebind recycled rows without new lookups. It also holds the creating
 * ChannelAdapter, from which binding takes its lookups and actions.
 */
package app.guide2

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R

class ChannelViewHolder(
    val adapter: ChannelAdapter,
    view: View,
) : RecyclerView.ViewHolder(view) {
    val row: View = view.findViewById(R.id.phone_ch_row)
    val logo: ImageView = view.findViewById(R.id.phone_ch_logo)

    /**
     * Text shown instead of the logo when a stream has no logo URL: the channel number or the
     * name's initials.
     */
    val logoFallback: TextView = view.findViewById(R.id.phone_ch_logo_fallback)
    val name: TextView = view.findViewById(R.id.phone_ch_name)
    val number: TextView = view.findViewById(R.id.phone_ch_number)
    val nowTitle: TextView = view.findViewById(R.id.phone_ch_now)
    val nextTitle: TextView = view.findViewById(R.id.phone_ch_next)
    val progress: ProgressBar = view.findViewById(R.id.phone_ch_progress)
    val starView: ImageView = view.findViewById(R.id.phone_ch_star)
    val overflowView: ImageView = view.findViewById(R.id.phone_ch_overflow)
}
