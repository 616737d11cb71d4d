/*
 * Gives DiffUtil identity and equality checks for three item types, chosen by kind: 0 for
 * categories, 1 for streams, any other value for episodes. Items count as the same when their ids
 * match, and as unchanged when they are equal.
 */
package app.player

import androidx.recyclerview.widget.DiffUtil
import app.cache3.EpisodeEntity2
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamStream

class ItemDiffCallback(val kind: Int) : DiffUtil.ItemCallback<Any>() {
    companion object {
        /**
         * Shared instances; each callback must only receive items of its own type, because every
         * cast throws ClassCastException otherwise.
         */
        val categoryCallback = ItemDiffCallback(0)
        val streamCallback = ItemDiffCallback(1)
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = when (kind) {
        0 -> (oldItem as XtreamCategory) == (newItem as XtreamCategory)
        1 -> (oldItem as XtreamStream) == (newItem as XtreamStream)
        else -> (oldItem as EpisodeEntity2) == (newItem as EpisodeEntity2)
    }

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = when (kind) {
        0 -> (oldItem as XtreamCategory).category_id == (newItem as XtreamCategory).category_id
        1 -> (oldItem as XtreamStream).stream_id == (newItem as XtreamStream).stream_id
        else -> (oldItem as EpisodeEntity2).episodeId == (newItem as EpisodeEntity2).episodeId
    }
}
