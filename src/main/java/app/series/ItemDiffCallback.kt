/*
 * Tells DiffUtil, for each list kind, whether two entries are the same item and whether that
 * item's contents changed. areItemsTheSame matches on an identity key: episode id, series_id,
 * season key, stream_id, or an EPG entry's start together with its channelId. areContentsTheSame
 * uses equals for every kind. DiffUtil asks about contents only for pairs it has already matched
 * as the same item, so a changed row is rebound in place rather than removed and re-inserted.
 */
package app.series

import androidx.recyclerview.widget.DiffUtil
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo

/**
 * One callback serves many list types, chosen by kind. Each list must hold only its kind's type,
 * or the casts throw. Kinds 12 and any unlisted value compare XtreamStream the same way. Kinds 5-8
 * (the movie detail's lists) are app.movie.detail.DetailDiffCallback.
 */
class ItemDiffCallback(val kind: Int) : DiffUtil.ItemCallback<Any>() {
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        when (kind) {
            0 -> {
                val old = oldItem as EpisodeItem
                val newEpisode = newItem as EpisodeItem
                // Whether an edited episode rebinds depends entirely on which fields EpisodeItem's
                // equals compares.
                return old.equals(newEpisode)
            }
            1 -> {
                val old = oldItem as String
                val newStr = newItem as String
                return old.equals(newStr)
            }
            2 -> {
                val tmdb = oldItem as XtreamSeriesInfo
                val series = newItem as XtreamSeriesInfo
                return tmdb.equals(series)
            }
            3 -> {
                val poster = oldItem as SeasonUiModel
                val cast = newItem as SeasonUiModel
                return poster.equals(cast)
            }
            9 -> {
                val season = oldItem as XtreamVodInfo
                val seasons = newItem as XtreamVodInfo
                return season.equals(seasons)
            }
            // 10 (phone browse cards) is app.phone.browse.ItemDiffCallback; 4 and 11 are ItemDiffCallback2.
            12 -> {
                val channel = oldItem as XtreamStream
                val channel1 = newItem as XtreamStream
                return channel.equals(channel1)
            }
            13 -> {
                val content = oldItem as EpgEntity
                val picked = newItem as EpgEntity
                return content.equals(picked)
            }
            else -> {
                val stream = oldItem as XtreamStream
                val stream1 = newItem as XtreamStream
                return stream.equals(stream1)
            }
        }
    }

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        when (kind) {
            0 -> {
                // Two episodes sharing an id are treated as one item, so new details for it show
                // as an update rather than a move.
                return (oldItem as EpisodeItem).id == (newItem as EpisodeItem).id
            }
            1 -> {
                val old = oldItem as String
                val newStr = newItem as String
                // For plain strings identity and content are the same test, so an edited string
                // shows as one removal plus one insertion rather than an update.
                return old.equals(newStr)
            }
            2 -> {
                val tmdb = oldItem as XtreamSeriesInfo
                val series = newItem as XtreamSeriesInfo
                // Series are matched by series_id, so a renamed series with the same id is diffed
                // as a content change.
                return tmdb.series_id == series.series_id
            }
            3 -> {
                val poster = oldItem as SeasonUiModel
                val cast = newItem as SeasonUiModel
                // Seasons are matched by key, so two SeasonUiModel entries with equal keys in one
                // list would be taken as one item.
                return poster.key == cast.key
            }
            9 -> {
                val season = oldItem as XtreamVodInfo
                val seasons = newItem as XtreamVodInfo
                return season.stream_id == seasons.stream_id
            }
            // 10 (phone browse cards) is app.phone.browse.ItemDiffCallback; 4 and 11 are ItemDiffCallback2.
            12 -> {
                val channel = oldItem as XtreamStream
                val channel1 = newItem as XtreamStream
                return channel.stream_id == channel1.stream_id
            }
            13 -> {
                val content = oldItem as EpgEntity
                val picked = newItem as EpgEntity
                // EPG entries have no single id here, so both fields must match. For example, the
                // same start time on two different channels counts as two different items.
                if (content.start == picked.start) {
                    return content.channelId == picked.channelId
                }
                return false
            }
            else -> {
                // Unlisted kinds fall back to XtreamStream matched by stream_id, so a list of any
                // other type under such a kind fails on this cast.
                val stream = oldItem as XtreamStream
                val stream1 = newItem as XtreamStream
                return stream.stream_id == stream1.stream_id
            }
        }
    }
}
