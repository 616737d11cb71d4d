/*
 * Handles long-presses for several row kinds chosen by callbackType: series and VOD rows pass
 * their item to a callback held in adapter, and any other kind opens a watched or unwatched popup
 * for an episode in EpisodesAdapter.
 */
package app.series

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.series3.ConfirmDialogClickListener
import app.series3.EpisodeViewHolder
import app.series3.EpisodesAdapter
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo

class ItemLongClickListener(
    val callbackType: Int,
    val adapter: Any?,
    val item: Any?,
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        // Kinds 1 (player episode rows) and 3 (phone channel rows) are split out as ItemLongClickListener2.
        when (callbackType) {
            0 -> { // SERIES
                (adapter as ((XtreamSeriesInfo) -> Unit)?)?.invoke(item as XtreamSeriesInfo)
                return true
            }
            2 -> { // VOD
                (adapter as ((XtreamVodInfo) -> Unit)?)?.invoke(item as XtreamVodInfo)
                return true
            }
            else -> { // WATCHED MENU
                val holder = item as EpisodeViewHolder
                // When peek yields null, the press is left unconsumed.
                val episode = (adapter as EpisodesAdapter).peek(holder.bindingAdapterPosition) ?: return false
                val ctx = holder.boundItem.root.context
                // Without posterOverride, or without a key from buildSubtitle, the press is
                // consumed but no popup appears.
                val poster = adapter.posterOverride ?: return true
                val key = holder.buildSubtitle(episode) ?: return true
                // Membership of the key in watchedKeys picks the label: watched episodes are
                // offered unwatched, others watched.
                val isWatched = key in adapter.watchedKeys
                val options = arrayOf(
                    ctx.getString(if (isWatched) R.string.c_mark_as_unwatched else R.string.c_mark_as_watched),
                )
                AlertDialog.Builder(ctx)
                    .setTitle(episode.title)
                    .setItems(
                        options,
                        ConfirmDialogClickListener(ctx, adapter, key, holder, episode, poster, isWatched),
                    )
                    .show()
                return true
            }
        }
    }
}
