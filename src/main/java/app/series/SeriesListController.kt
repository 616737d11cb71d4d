package app.series

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import kotlinx.coroutines.Dispatchers

/**
 * The series tab's paged grid (ViewSupplier kind 5): a click opens the series ([onOpen], ActionHandler2
 * kind 0), a long press toggles it as a favourite ([onFavorite], SeriesCallbacks 4), focus goes to
 * [selectionDispatch] (SwitchDispatch 4: the summary). Favourites are marked ([isFavorite],
 * SeriesCallbacks 3) and the seasons and episodes counted ([meta], SeriesCallbacks 5). Pages are the
 * stored rows of one category, so they are compared on the main thread.
 */
class SeriesListController(
    private val onOpen: (Any?, Any?) -> Any?,
    private val isFavorite: (Any?) -> Any?,
    private val onFavorite: (Any?) -> Any?,
    private val meta: (Any?) -> Any?,
) : PagingDataAdapter<Any, SeriesListController.Holder>(ItemDiffCallback(2), Dispatchers.Main, Dispatchers.Main) {
    var selectionDispatch: (Any?) -> Any? = {}

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_browse_title)
        val subtitle: TextView = view.findViewById(R.id.tv_browse_subtitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_browse_row, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val series = getItem(position) as XtreamSeriesInfo? ?: return
        val id = series.series_id
        val favorite = id != null && isFavorite(id) == true
        holder.title.text = if (favorite) "★ " + (series.name ?: "") else series.name ?: ""
        @Suppress("UNCHECKED_CAST")
        val counts = id?.let { meta(it) } as Pair<Int, Int>?
        val context = holder.itemView.context
        holder.subtitle.text = listOfNotNull(series.releaseDate?.take(4), series.genre,
            counts?.let { context.getString(R.string.f_series_seasons_episodes, it.first, it.second) })
            .filter { it.isNotBlank() }.joinToString(" · ")
        holder.itemView.setOnClickListener { onOpen(series, it) }
        holder.itemView.setOnLongClickListener { onFavorite(series); true }
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && holder.bindingAdapterPosition != RecyclerView.NO_POSITION) selectionDispatch(holder.bindingAdapterPosition)
        }
    }
}
