package app.series3

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import app.model.CategoryGroup
import app.model.EpisodeItem
import app.ui.binding.TorrentRowViews
import com.debridxtream.tv.R
import rows.RowBinding

/**
 * The streams panel list of the v2 series screen: per category a header (SeasonViewHolder) and
 * its stream options (GroupViewHolder); [items] gets the option clicked. [extra] holds the rows.
 * (The first commit names it app.settings.ContentAdapter, a name the debrid home's poster row adapter has.)
 */
class StreamOptionsAdapter(val items: (EpisodeItem) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var extra: List<HomeState> = emptyList()

    /** Shows [groups] (the panel's [header] is drawn by the panel itself). */
    fun submit(header: Any?, groups: List<CategoryGroup>) {
        extra = groups.flatMap { group -> listOf<HomeState>(HeaderRow(group)) + group.episodes.map { OptionRow(it) } }
        notifyDataSetChanged()
    }

    override fun getItemCount() = extra.size

    override fun getItemViewType(position: Int) = if (extra[position] is HeaderRow) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = if (viewType == 0) {
        val row = LayoutInflater.from(parent.context).inflate(R.layout.item_stream_header, parent, false) as LinearLayout
        SeasonViewHolder(this, TorrentRowViews(row, row.findViewById(R.id.tv_group_name), row.findViewById(R.id.tv_group_title),
            row.findViewById(R.id.tv_group_count)))
    } else GroupViewHolder(this, RowBinding.inflate(parent))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val row = extra[position]) {
            is HeaderRow -> (holder as SeasonViewHolder).binding.let {
                it.titleView.text = row.group.categoryName
                it.subtitleView.text = row.group.title
                it.detailView.text = row.group.episodes.size.toString()
            }
            is OptionRow -> (holder as GroupViewHolder).boundItem.let {
                val option = row.option
                it.name.text = option.name
                it.meta.text = listOf(option.resolution.label, option.quality, option.languages.joinToString(" ") { l -> l.code })
                    .filter { s -> s.isNotBlank() }.joinToString(" · ")
            }
        }
    }
}
