package app.series

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import repository.WatchedStateRepository

/**
 * Episode rows of the series detail screen. [watchedKeys] and [progressByKey] hold, by episode id, the finished episodes and the percent of the partly watched ones; the row of [selectedId]
 * shows as selected; with a [watchedStateRepository], loadWatchedState (WatchedStateLoader) reads one row's stored state. Rows are [EpisodeViewHolder]s; a long press offers to mark the episode watched or unwatched.
 */
class EpisodeAdapter(
    val onClick: (Any) -> Unit,
    val onFocus: (Any) -> Unit,
) : ListAdapter<EpisodeItem, EpisodeViewHolder>(Diff) {

    var watchedKeys: MutableSet<String> = LinkedHashSet()
    var progressByKey: MutableMap<String, Int> = LinkedHashMap()
    var watchedStateRepository: WatchedStateRepository? = null

    /** Redraws the row of the episode [id]. */
    fun refreshKey(id: String) {
        val position = currentList.indexOfFirst { it.id == id }
        if (position != -1) notifyItemChanged(position)
    }

    var selectedId: String? = null
        set(value) {
            if (field == value) return
            field = value
            notifyItemRangeChanged(0, itemCount)
        }

    public override fun getItem(position: Int): EpisodeItem = super.getItem(position)

    /** The watched-state key of [episode] in the season shown by the series detail screen. */
    fun watchKeyFor(context: Context, episode: EpisodeItem): String? =
        (context as? SeriesDetailActivity)?.seriesSeasonUi?.watchKeyFor(episode)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder =
        EpisodeViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_episode_cin, parent, false))

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val episode = getItem(position)
        val isWatched = episode.id in watchedKeys
        val percent = progressByKey[episode.id]
        holder.episodeNumber.text = (episode.episodeNum ?: position + 1).toString()
        holder.title.text = episode.title
        holder.duration.text = episode.durationMinutes?.let { "$it min" } ?: ""
        holder.subtitle.text = episode.plot ?: ""
        holder.watchedIndicator.visibility = if (isWatched) View.VISIBLE else View.GONE
        holder.progressLayout.visibility = if (!isWatched && percent != null) View.VISIBLE else View.GONE
        if (percent != null) {
            val params = holder.progressFill.layoutParams as FrameLayout.LayoutParams
            params.width = 0
            holder.progressFill.layoutParams = params
            holder.progressLayout.post {
                params.width = holder.progressLayout.width * percent / 100
                holder.progressFill.layoutParams = params
            }
        }
        holder.itemView.isSelected = episode.id == selectedId
    }

    private object Diff : DiffUtil.ItemCallback<EpisodeItem>() {
        override fun areItemsTheSame(a: EpisodeItem, b: EpisodeItem) = a.id == b.id
        override fun areContentsTheSame(a: EpisodeItem, b: EpisodeItem) = a == b
    }
}
