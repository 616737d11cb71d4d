package app.movie.detail

import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.ui.binding.TorrentItemBinding
import com.debridxtream.tv.R
import repository.CacheState
import repository.Stream

/**
 * The detail's source rows (layout `item_torrent`): quality, type, release name, provider, languages,
 * size with its bar, a dot when the debrid services hold it, the play mark on the focused row; a
 * focused row is selected ([onFocus]), a click hands the source to [onPick].
 */
internal class SourcesAdapter(private val onPick: (Any) -> Unit, private val onFocus: (Any) -> Unit) :
    ListAdapter<Stream, PlayOverlayHolder>(DetailDiffCallback(7)) {
    var selectedStreamId: String? = null
    private var playingId: String? = null

    /** Marks source [streamId] as chosen ([playing] when it is being resolved). */
    fun setSelectedStream(streamId: String?, playing: Boolean) {
        selectedStreamId = streamId
        playingId = streamId.takeIf { playing }
        notifyDataSetChanged()
    }

    fun onItemFocused(item: Stream) = onFocus(item)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PlayOverlayHolder(this, TorrentItemBinding(LayoutInflater.from(parent.context).inflate(R.layout.item_torrent, parent, false)))

    override fun onBindViewHolder(holder: PlayOverlayHolder, position: Int) {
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
        b.root.isSelected = stream.vod.stream_id == selectedStreamId
        val playing = stream.vod.stream_id == playingId
        holder.updatePlayOverlay(b.root.hasFocus() || playing, false)
        b.root.onFocusChangeListener = PlayButtonFocusListener(stream, this, holder, playing, false)
        b.root.setOnClickListener { onPick(stream) }
    }
}
