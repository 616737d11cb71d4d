package app.movie.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.bumptech.glide.Glide
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo

/**
 * The movies tab's cards ([MovieViewHolder]): a click opens the movie ([open]), a long press its
 * menu ([menu]); the favourite, watched and progress marks come from [isFavorite], [isWatched]
 * and [progress] by stream id.
 */
class MovieListPager(
    private val open: (Any?) -> Any?,
    private val isFavorite: (Any?) -> Any?,
    private val isWatched: (Any?) -> Any?,
    private val progress: (Any?) -> Any?,
    private val menu: (Any?) -> Any?,
) : ListAdapter<XtreamVodInfo, MovieViewHolder>(SAME_STREAM) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MovieViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vod_movie, parent, false))

    override fun onBindViewHolder(holder: MovieViewHolder, position: Int) {
        val movie = getItem(position)
        holder.title.text = movie.name.orEmpty()
        val quality = qualityLabel(movie.name)
        holder.quality?.text = quality
        holder.qualityBadge?.visibility = if (quality == null) View.GONE else View.VISIBLE
        Glide.with(holder.itemView).load(movie.stream_icon ?: movie.cover).into(holder.poster)
        bindMarks(holder, movie)
        holder.itemView.setOnClickListener { open(movie) }
        holder.itemView.setOnLongClickListener { menu(movie); true }
    }

    override fun onBindViewHolder(holder: MovieViewHolder, position: Int, payloads: MutableList<Any>) {
        // A MARKS payload redraws only the favourite, watched and progress marks.
        if (payloads.isNotEmpty() && payloads.all { it == MARKS }) bindMarks(holder, getItem(position))
        else onBindViewHolder(holder, position)
    }

    private fun bindMarks(holder: MovieViewHolder, movie: XtreamVodInfo) {
        val id = movie.stream_id
        holder.bindBadges(
            id != null && isFavorite(id) == true,
            id != null && isWatched(id) == true,
            id?.let { progress(it) as Float? },
        )
    }

    /** Redraws every card's marks (the user's data changed). */
    fun refreshMarks() = notifyItemRangeChanged(0, itemCount, MARKS)

    companion object {
        private const val MARKS = "marks"

        /** The quality a movie's name carries ("4K", "FHD", "HD"); null when it names none. */
        fun qualityLabel(name: String?): String? {
            val n = name?.lowercase() ?: return null
            return when {
                "4k" in n || "uhd" in n || "2160" in n -> "4K"
                "fhd" in n || "1080" in n -> "FHD"
                Regex("\\bhd\\b|720").containsMatchIn(n) -> "HD"
                else -> null
            }
        }

        private val SAME_STREAM = object : DiffUtil.ItemCallback<XtreamVodInfo>() {
            override fun areItemsTheSame(a: XtreamVodInfo, b: XtreamVodInfo) = a.stream_id == b.stream_id
            override fun areContentsTheSame(a: XtreamVodInfo, b: XtreamVodInfo) = a == b
        }
    }
}
