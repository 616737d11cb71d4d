package app.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.series.ActionHandler2
import app.flow2.MultiFocusListener
import app.list.ItemHolder
import com.debridxtream.tv.R

/**
 * Every child view is looked up once here. Each id must exist in the row layout, or the non-null
 * property throws while the holder is built.
 */
class EpisodeViewHolder(
    view: View,
    val onEpisodeSelected: (Episode) -> Unit,
    val adapterCallback: ActionHandler2,
) : ItemHolder(view) {
    val thumbnail: ImageView = view.findViewById(R.id.iv_episode_thumb)
    val placeholderLayout: View = view.findViewById(R.id.layout_episode_placeholder)
    val placeholderEpisodeNumber: TextView = view.findViewById(R.id.tv_placeholder_episode_number)
    val episodeNumber: TextView = view.findViewById(R.id.tv_episode_number)
    val title: TextView = view.findViewById(R.id.tv_title)
    val meta: TextView = view.findViewById(R.id.tv_episode_meta)
    val duration: TextView = view.findViewById(R.id.tv_episode_duration)

    val playingBadge: TextView = view.findViewById(R.id.tv_playing_badge)

    init {
        // The listener is set on the row's root view, so it covers the whole row and not a single
        // child.
        view.setOnFocusChangeListener(MultiFocusListener(this, 2))
    }
}
