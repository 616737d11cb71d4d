package app.movie.detail

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.TorrentItemBinding
import com.debridxtream.tv.R
import repository.CacheState
import repository.Stream

/**
 * The detail's source rows (layout `item_torrent`): quality, type, release name, provider, languages,
 * size with its bar, a dot when the debrid services hold it; a click hands the source to [onPick].
 */
class SourcesAdapter(private val onPick: (Any) -> Unit) : ListAdapter<Stream, SourcesAdapter.Holder>(DetailDiffCallback(7)) {
    private var selectedId: String? = null

    class Holder(val binding: TorrentItemBinding) : RecyclerView.ViewHolder(binding.root)

    /** Marks source [streamId] as chosen ([playing] when it is being resolved). */
    fun setSelectedStream(streamId: String?, playing: Boolean) {
        selectedId = streamId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(TorrentItemBinding(LayoutInflater.from(parent.context).inflate(R.layout.item_torrent, parent, false)))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val stream = getItem(position)
        val b = holder.binding
        val context = b.root.context
        b.quality.text = stream.resolution ?: "SD"
        b.type.text = stream.provider.orEmpty()
        b.releaseName.text = stream.title ?: stream.vod.name
        b.provider.text = stream.displayName ?: stream.hostName.orEmpty()
        b.filesize.text = stream.sizeBytes?.let { Formatter.formatShortFileSize(context, it) }.orEmpty()
        b.cacheDot?.visibility = if (stream.cacheState == CacheState.VERIFIED_CACHED) View.VISIBLE else View.INVISIBLE
        b.bestBadge.visibility = if (position == 0) View.VISIBLE else View.GONE
        b.languages.removeAllViews()
        b.root.isSelected = stream.vod.stream_id == selectedId
        b.root.setOnClickListener { onPick(stream) }
    }
}
