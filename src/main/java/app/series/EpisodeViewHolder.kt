/*
 * Holds the child views of one episode row, found once when the holder is created, and wires the
 * row's click, focus and long-click listeners to this holder and its EpisodeAdapter.
 */
package app.series

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R

class EpisodeViewHolder(
        val adapter: EpisodeAdapter,
        itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val thumbnail: ImageView = itemView.findViewById(R.id.iv_episode_thumb)
    val episodeNumber: TextView = itemView.findViewById(R.id.tv_episode_number)
    val duration: TextView = itemView.findViewById(R.id.tv_duration)
    val title: TextView = itemView.findViewById(R.id.tv_title)
    val subtitle: TextView = itemView.findViewById(R.id.tv_subtitle)
    val progressLayout: FrameLayout = itemView.findViewById(R.id.layout_progress)
    val progressFill: View = itemView.findViewById(R.id.v_progress_fill)
    val badgeBackground: View = itemView.findViewById(R.id.v_badge_bg)
    val watchedIndicator: ImageView = itemView.findViewById(R.id.iv_watched_indicator)
    val playIcon: ImageView = itemView.findViewById(R.id.iv_play_icon)

    /**
     * Listeners are attached once per holder rather than on each bind, so they must look up the
     * row's item from the holder when the event fires, as EpisodeLongClickListener does with
     * bindingAdapterPosition.
     */
    init {
        itemView.setOnClickListener(
            ClickDispatcher(1, this, adapter)
        )
        itemView.setOnFocusChangeListener(
            FocusDispatcher(0, this, adapter)
        )
        itemView.setOnLongClickListener(
            EpisodeLongClickListener(this, adapter, itemView)
        )
    }
}
