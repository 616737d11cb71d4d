package app.series

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.cache3.EpisodeEntity2
import app.guide2.ChannelAdapter
import app.series3.ConfirmDialogClickListener
import app.series3.EpisodeRowHolder
import app.series3.EpisodesAdapter
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo

/**
 * Handles long clicks for several row kinds. The types of adapter and item must match
 * callbackType, or the casts below throw ClassCastException on the first long click.
 */
class ItemLongClickListener(
    val callbackType: Int,
    val adapter: Any?,
    val item: Any?,
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        when (callbackType) {
            0 -> { // SERIES
                (adapter as ((XtreamSeriesInfo) -> Unit)?)?.invoke(item as XtreamSeriesInfo)
                return true
            }
            1 -> { // EPISODE
                // The click is consumed only if the episode callback returns true.
                return (adapter as app.player.EpisodeViewHolder).adapterCallback(
                    item as EpisodeEntity2,
                    (adapter as app.player.EpisodeViewHolder).itemView.context,
                ) as Boolean
            }
            2 -> { // VOD
                (adapter as ((XtreamVodInfo) -> Unit)?)?.invoke(item as XtreamVodInfo)
                return true
            }
            3 -> { // CHANNEL
                val stream = item as XtreamStream
                (adapter as ChannelAdapter).actions.onStreamLongClick.invoke(stream)
                return true
            }
            else -> { // WATCHED MENU
                val holder = item as EpisodeRowHolder
                // If no episode is at the holder's index, returning false leaves the long click
                // unconsumed.
                val episode = (adapter as EpisodesAdapter).getItemAt(holder.b()) ?: return false
                val ctx = holder.boundItem.root.context
                val poster = adapter.posterOverride
                // Without a key there is nothing to toggle, so the click is consumed and no dialog
                // is shown.
                val key = holder.buildSubtitle(episode) ?: return true
                val isWatched = key in adapter.watchedKeys
                // The only option is always the opposite of the current watched state.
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
