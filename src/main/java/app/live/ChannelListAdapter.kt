/*
 * Binds paged XtreamStream items into channel rows in one of three layouts that the holder's mode
 * flags pick, wiring click, long-click, focus and key callbacks on each bind. Full mode also
 * derives quality, pay, EPG and favorite badges from name substrings and injected lookups, plus an
 * EPG progress bar and a zero-padded channel number. After each bind, icons of up to six neighbors
 * on each side are preloaded, and recycled rows have their focus animation cleared. DiffUtil
 * matches items by stream_id and compares contents with data equality.
 */
package app.live

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.KeyEvent
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.focus.FocusAnimUtils
import app.media.ImageCache
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import ui.settings.adapters.EpisodeAdapter
import java.util.Locale

/**
 * Paged channel adapter with quality, EPG, pay and favorite badges and logo prefetching.
 */
public class ChannelListAdapter(
    private val onClick: (XtreamStream) -> Unit,
    private val onLongClick: (XtreamStream) -> Unit,
    private val epgProvider: ((XtreamStream) -> Pair<EpgEntity?, EpgEntity?>)?,
    private val favoriteChecker: ((String) -> Boolean)?,
    private val focusHandler: ChannelActionHandler,
    private val keyHandler: (Int, Int, KeyEvent) -> Boolean
) : PagingDataAdapter<XtreamStream, ChannelHolder>(DIFF_CALLBACK) {

    /**
     * Every row inflates the same horizontal layout; the holder decides which of its views exist.
     */
    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelHolder {
        val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_horizontal, parent, false)
        return ChannelHolder(view)
    }

    public override fun onBindViewHolder(holder: ChannelHolder, position: Int) {
        // A null item (a placeholder not yet loaded by paging) leaves the row as it was.
        val stream = getItem(position) ?: return
        val itemView = holder.itemView

        val epgResult = epgProvider?.invoke(stream)
        // False when the stream has no id or no favorite checker was given.
        val isFavorite = stream.stream_id?.toString()?.let { favoriteChecker?.invoke(it) } ?: false

        // Attach Focus and Key handling
        itemView.setOnFocusChangeListener(EpisodeAdapter(focusHandler, stream, holder, 3))
        // Reads bindingAdapterPosition when the key arrives rather than capturing position, so the
        // handler gets the row's current place after inserts or moves.
        itemView.setOnKeyListener { _, keyCode, event -> keyHandler.invoke(holder.bindingAdapterPosition, keyCode, event) }

        if (holder.isFullMode) {
            val name = stream.name ?: "Unknown Channel"
            holder.displayName = name
            holder.nameView?.setText(name)

            val epg = epgResult?.first
            val epgTitle = holder.epgTitleView
            val epgProgress = holder.epgProgressBar

            // A blank or missing EPG title falls back to the no-EPG string, and the title view is
            // shown either way.
            val titleText = epg?.title?.takeIf { it.isNotBlank() }
                ?: itemView.getContext().getString(R.string.live_preview_no_epg)
            epgTitle?.setText(titleText)
            epgTitle?.setVisibility(View.VISIBLE)

            if (epg == null) {
                epgProgress?.setVisibility(View.GONE)
            } else {
                // Example: a one-hour programme gives duration 3,600,000 ms and 15 minutes in
                // gives elapsed 900,000, so the bar shows 25; before start elapsed clamps to 0,
                // after stop to duration (100), and stop <= start makes duration 1 so there is no
                // division by zero.
                val duration = (epg.stop - epg.start).coerceAtLeast(1L)
                val elapsed = (System.currentTimeMillis() - epg.start).coerceAtLeast(0L)
                val percentage = ((elapsed.coerceAtMost(duration) * 100) / duration).toInt()
                epgProgress?.setProgress(percentage)
                epgProgress?.setVisibility(View.VISIBLE)
            }

            // Matching is case-insensitive substring: "UHD" also contains "hd", so isHd excludes
            // 4K to keep one quality badge.
            val is4k = name.contains("4k", true) || name.contains("uhd", true)
            val isHd = !is4k && name.contains("hd", true)
            val isPay = name.contains("ppv", true) || name.contains("pay", true) || name.contains("$", false)
            // The EPG badge shows when either entry of the pair (first or second) exists, while
            // the progress bar uses only first.
            val hasEpg = epgResult?.first != null || epgResult?.second != null

            holder.fourKBadge?.setVisibility(if (is4k) View.VISIBLE else View.GONE)
            holder.hdBadge?.setVisibility(if (isHd) View.VISIBLE else View.GONE)
            holder.epgBadge?.setVisibility(if (hasEpg) View.VISIBLE else View.GONE)
            holder.payBadge?.setVisibility(if (isPay) View.VISIBLE else View.GONE)
            holder.favoriteIcon?.setVisibility(if (isFavorite) View.VISIBLE else View.GONE)

            // The quality label repeats the badge choice: 4K wins over HD, and neither hides it.
            holder.qualityView?.let { qv ->
                when {
                    is4k -> {
                        qv.setText("4K")
                        qv.setBackgroundResource(R.drawable.bg_live_badge_quality_4k)
                        qv.setVisibility(View.VISIBLE)
                    }
                    isHd -> {
                        qv.setText(qv.getContext().getString(R.string.ui_hd))
                        qv.setBackgroundResource(R.drawable.bg_live_badge_quality_hd)
                        qv.setVisibility(View.VISIBLE)
                    }
                    else -> qv.setVisibility(View.GONE)
                }
            }

            // Fall back to the list position when the stream has no positive number
            val num = stream.num?.takeIf { it.toInt() > 0 } ?: run {
                // At NO_POSITION no number is shown.
                val pos = holder.getAdapterPosition()
                if (pos != RecyclerView.NO_POSITION) pos + 1 else null
            }
            // Pads to three digits, so 7 becomes "007" and 1234 stays "1234"; with no number the
            // text is cleared, so a recycled row keeps no stale value.
            holder.numberView?.setText(num?.let { String.format(Locale.US, "%03d", it.toInt()) } ?: "")

            holder.loadIcon(stream.stream_icon)

            // Each layout branch passes its own constant (0 full, 2 name-only, 1 other) to the
            // click dispatchers.
            itemView.setOnClickListener(StreamClickDispatcher(onClick, stream, 0))
            itemView.setOnLongClickListener(LongClickDispatcher(onLongClick, stream, 0))
        } else if (holder.isNameOnlyMode) {
            val name = stream.name ?: "Unknown Channel"
            holder.displayName = name
            holder.nameOnlyView?.setText(name)

            holder.loadIcon(stream.stream_icon)

            itemView.setOnClickListener(StreamClickDispatcher(onClick, stream, 2))
            itemView.setOnLongClickListener(LongClickDispatcher(onLongClick, stream, 2))
            FocusAnimUtils.installFocusAnimation(itemView)
        } else {
            holder.unknownNameView?.let { nv ->
                nv.setText(stream.name ?: itemView.getContext().getString(R.string.c_unknown))
            }
            holder.loadIcon(stream.stream_icon)
            itemView.setOnClickListener(StreamClickDispatcher(onClick, stream, 1))
            itemView.setOnLongClickListener(LongClickDispatcher(onLongClick, stream, 1))
            FocusAnimUtils.installFocusAnimation(itemView)
        }

        // Preload images for neighbors
        val context = itemView.getContext()
        // Walks outward from the bound row, up to 12 preloads per bind.
        val prefetchRadius = 6
        for (i in 1..prefetchRadius) {
            val nextPos = position + i
            // Stops only when both sides are out of range; at position 0 with 3 items, i=3 gives 3
            // >= 3 and -3 < 0, so it ends. Because this is the last step, return just ends the
            // bind.
            if (nextPos >= getItemCount() && position - i < 0) return
            // peek reads a loaded item without making paging load more; the catch turns an index
            // that went stale into null.
            val nextItem = if (nextPos >= 0 && nextPos < getItemCount()) try { peek(nextPos) } catch (e: IndexOutOfBoundsException) { null } else null
            nextItem?.stream_icon?.let { ImageCache.preload(context, it) }
            val prevPos = position - i
            val prevItem = if (prevPos >= 0 && prevPos < getItemCount()) try { peek(prevPos) } catch (e: IndexOutOfBoundsException) { null } else null
            prevItem?.stream_icon?.let { ImageCache.preload(context, it) }
        }
    }

    /**
     * Removes the focus animation that name-only and other rows install on bind, so a reused view
     * starts without it.
     */
    public override fun onViewRecycled(holder: ChannelHolder) {
        val itemView: View = holder.itemView
        FocusAnimUtils.clearFocusAnimation(itemView)
    }

    public companion object {
        /**
         * Same stream_id means the same item, so a changed field gives a content change, not a
         * remove and insert.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<XtreamStream>() {
            override fun areItemsTheSame(a: XtreamStream, b: XtreamStream) = a.stream_id == b.stream_id
            override fun areContentsTheSame(a: XtreamStream, b: XtreamStream) = a == b
        }
    }
}
