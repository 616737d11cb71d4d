/*
 * Looks up the child views of one episode row once, when the holder is built, and keeps the
 * selection and adapter callbacks passed in by its creator. It also copies the row's focus onto
 * its visual state.
 */
package app.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.cache3.EpisodeEntity2
import com.debridxtream.tv.R

class EpisodeViewHolder(
    view: View,
    val onEpisodeSelected: (EpisodeEntity2) -> Unit,
    val adapterCallback: (EpisodeEntity2, Context) -> Boolean,
) : RecyclerView.ViewHolder(view) {
    val thumbnail: ImageView = view.findViewById(R.id.iv_episode_thumb)
    val placeholderLayout: View = view.findViewById(R.id.layout_episode_placeholder)
    val placeholderEpisodeNumber: TextView = view.findViewById(R.id.tv_placeholder_episode_number)
    val episodeNumber: TextView = view.findViewById(R.id.tv_episode_number)
    val title: TextView = view.findViewById(R.id.tv_title)
    val meta: TextView = view.findViewById(R.id.tv_episode_meta)
    val duration: TextView = view.findViewById(R.id.tv_episode_duration)

    val playingBadge: TextView = view.findViewById(R.id.tv_playing_badge)

    init {
        // Focus sets the row's activated state and the title's selected state together. A TextView
        // set to marquee ellipsizing scrolls only while selected, so a long title like that moves
        // only on the focused row.
        view.setOnFocusChangeListener { _, hasFocus -> view.isActivated = hasFocus; title.isSelected = hasFocus }
    }
}
