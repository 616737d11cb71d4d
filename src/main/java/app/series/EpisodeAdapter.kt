package app.series

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity

/**
 * Episode rows of the series detail screen. [watchedKeys] and [progressByKey] hold, by episode
 * id, the finished episodes and the percent of the partly watched ones; the row of [selectedId]
 * shows as selected. A long press offers to mark the episode watched or unwatched.
 */
class EpisodeAdapter(
    private val onClick: (Any) -> Unit,
    private val onFocus: (Any) -> Unit,
) : ListAdapter<EpisodeItem, EpisodeAdapter.Holder>(Diff) {

    val watchedKeys = LinkedHashSet<String>()
    val progressByKey = LinkedHashMap<String, Int>()

    var selectedId: String? = null
        set(value) {
            if (field == value) return
            field = value
            notifyItemRangeChanged(0, itemCount)
        }

    public override fun getItem(position: Int): EpisodeItem = super.getItem(position)

    /** Rebinds the row of [episodeId] after its watched state or progress changed. */
    fun refreshKey(episodeId: String) {
        val index = currentList.indexOfFirst { it.id == episodeId }
        if (index >= 0) notifyItemChanged(index)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val episodeNumber: TextView = view.findViewById(R.id.tv_episode_number)
        val title: TextView = view.findViewById(R.id.tv_title)
        val duration: TextView = view.findViewById(R.id.tv_duration)
        val subtitle: TextView = view.findViewById(R.id.tv_subtitle)
        val progressLayout: FrameLayout = view.findViewById(R.id.layout_progress)
        val progressFill: View = view.findViewById(R.id.v_progress_fill)
        val watchedIndicator: ImageView = view.findViewById(R.id.iv_watched_indicator)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_episode_cin, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val episode = getItem(position)
        val watched = episode.id in watchedKeys
        val percent = progressByKey[episode.id]
        holder.episodeNumber.text = (episode.episodeNum ?: position + 1).toString()
        holder.title.text = episode.title
        holder.duration.text = episode.durationMinutes?.let { "$it min" } ?: ""
        holder.subtitle.text = episode.plot ?: ""
        holder.watchedIndicator.visibility = if (watched) View.VISIBLE else View.GONE
        holder.progressLayout.visibility = if (!watched && percent != null) View.VISIBLE else View.GONE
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
        holder.itemView.setOnClickListener { onClick(episode) }
        holder.itemView.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onFocus(episode) }
        holder.itemView.setOnLongClickListener { view ->
            val activity = view.context as? SeriesDetailActivity ?: return@setOnLongClickListener false
            val key = activity.seriesSeasonUi.watchKeyFor(episode) ?: return@setOnLongClickListener false
            AlertDialog.Builder(view.context)
                .setTitle(episode.title)
                .setItems(
                    arrayOf(view.context.getString(if (watched) R.string.c_mark_as_unwatched else R.string.c_mark_as_watched)),
                    WatchedOptionClickListener(this, activity, episode, key, watched, 0),
                )
                .show()
            true
        }
    }

    private object Diff : DiffUtil.ItemCallback<EpisodeItem>() {
        override fun areItemsTheSame(a: EpisodeItem, b: EpisodeItem) = a.id == b.id
        override fun areContentsTheSame(a: EpisodeItem, b: EpisodeItem) = a == b
    }
}
