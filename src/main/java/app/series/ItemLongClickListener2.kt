package app.series

import android.view.View
import app.cache3.EpisodeEntity2
import app.guide2.ChannelAdapter
import com.renvalor.debridxtreamiptv.data.model.XtreamStream

// Split out of ItemLongClickListener (kinds 1 and 3): the player's episode rows and the phone live
// channel rows. Out of the build until the player's EpisodeViewHolder callback and app.guide2.ChannelAdapter join.
class ItemLongClickListener2(
    val callbackType: Int,
    val adapter: Any?,
    val item: Any?,
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        when (callbackType) {
            1 -> { // EPISODE
                // The click is consumed only if the episode callback returns true.
                return (adapter as app.player.EpisodeViewHolder).adapterCallback(
                    item as EpisodeEntity2,
                    (adapter as app.player.EpisodeViewHolder).itemView.context,
                ) as Boolean
            }
            3 -> { // CHANNEL
                val stream = item as XtreamStream
                (adapter as ChannelAdapter).actions.onStreamLongClick.invoke(stream)
                return true
            }
            else -> return false
        }
    }
}
