/*
 * Shows a one-option popup on long-press of an episode row that marks the episode watched or
 * unwatched. It resolves the row's current position through the view holder, looks up the episode
 * and its watch key in EpisodeAdapter, and hands the choice to WatchedOptionClickListener along
 * with the current watched flag.
 */
package app.series

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R

/** Long-click handler: watched / unwatched popup for an episode (the browse item long-click is [app.phone.browse.BrowseLongClickListener]). */
class EpisodeLongClickListener : View.OnLongClickListener {

    val callbackType: Int
    val targetView: View
    val adapter: Any
    val item: Any

    constructor(holder: EpisodeViewHolder, episodes: EpisodeAdapter, targetView: View) {
        callbackType = 0
        adapter = holder
        item = episodes
        this.targetView = targetView
    }

    override fun onLongClick(view: View): Boolean {
        when (callbackType) {
            0 -> { // EPISODE
                val vh = adapter as EpisodeViewHolder
                val episodeContentList = item as EpisodeAdapter
                // NO_POSITION means the row is not bound to an item, for example while it is being
                // removed; returning false leaves the long-press unconsumed.
                val pos = vh.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return false
                val episode = episodeContentList.getItem(pos)
                val ctx = targetView.context
                // Episodes without a watch key get no menu.
                val episodeKey = episodeContentList.watchKeyFor(ctx, episode) ?: return false
                val isWatched = episodeKey in episodeContentList.watchedKeys
                // The label flips with membership in watchedKeys: a watched episode is offered
                // unwatched, any other is offered watched.
                val options = arrayOf(
                    ctx.getString(if (isWatched) R.string.c_mark_as_unwatched else R.string.c_mark_as_watched),
                )
                AlertDialog.Builder(ctx)
                    .setTitle(episode.title)
                    .setItems(
                        options,
                        WatchedOptionClickListener(episodeContentList, ctx, episode, episodeKey, isWatched, 0),
                    )
                    .show()
                return true
            }
            else -> return false
        }
    }
}
