/*
 * DiffUtil callback shared by four lists of the movie detail. The kind given at construction
 * chooses how items are compared. Rows are matched by a key for each kind: the size option's
 * label, the cast id, the source's stream id and the movie id. Contents are compared with that
 * type's equals. An item of another type in a list raises ClassCastException when the list is
 * diffed. Any other kind falls back to ==.
 */
package app.movie.detail

import androidx.recyclerview.widget.DiffUtil
import app.filter.SizeFilterOption
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbCast
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovie
import repository.Stream

/**
 * The movie detail's list callbacks (kinds 5-8 of app.series.ItemDiffCallback, moved): 5 size
 * options, 6 cast, 7 sources, 8 similar movies. Each list must hold only its kind's type.
 */
class DetailDiffCallback<T : Any>(val kind: Int) : DiffUtil.ItemCallback<T>() {
    /**
     * A row is redrawn only when this returns false, and that happens only after areItemsTheSame
     * has matched the two items.
     */
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        when (kind) {
            5 -> {
                val size = oldItem as SizeFilterOption
                val sortMode = newItem as SizeFilterOption
                return size.equals(sortMode)
            }
            6 -> {
                val vod = oldItem as TmdbCast
                val vod1 = newItem as TmdbCast
                return vod.equals(vod1)
            }
            7 -> {
                val channel = oldItem as Stream
                val selectedChannel = newItem as Stream
                return channel.equals(selectedChannel)
            }
            8 -> {
                val tmdb = oldItem as TmdbMovie
                val series = newItem as TmdbMovie
                return tmdb.equals(series)
            }
            else -> return oldItem == newItem
        }
    }

    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        when (kind) {
            5 -> {
                val size = oldItem as SizeFilterOption
                val sortMode = newItem as SizeFilterOption
                // Two size options with the same label count as one row, so labels must be unique
                // within the list.
                return size.label == sortMode.label
            }
            6 -> {
                val vod = oldItem as TmdbCast
                val vod1 = newItem as TmdbCast
                return vod.id == vod1.id
            }
            7 -> {
                val channel = oldItem as Stream
                val selectedChannel = newItem as Stream
                // Sources are matched by the stream_id of the wrapped item. Two sources whose
                // stream_id is null both compare as the same item.
                return channel.item.stream_id == selectedChannel.item.stream_id
            }
            8 -> {
                val tmdb = oldItem as TmdbMovie
                val series = newItem as TmdbMovie
                return tmdb.id == series.id
            }
            else -> return oldItem == newItem
        }
    }
}
