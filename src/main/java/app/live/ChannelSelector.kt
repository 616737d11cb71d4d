package app.live

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import guard.LayoutJumpGuard
import androidx.paging.PagingDataAdapter
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import kotlinx.coroutines.Job

/**
 * Manages selection and focus state for the live TV channel list.
 * Handles scrolling, selection coordinates, and jump state.
 */
class ChannelSelector(
    val fragment: PlayerHolder,
    val viewModel: LiveViewModel,
    val rvChannels: RecyclerView,
    val channelAdapter: PagingDataAdapter<XtreamStream, *>,
    val tvEpgStripSubtitle: TextView,
    views: LiveCallbacks
) {
    val onChannelsLoaded = views.onChannelsLoaded
    val onPageChanged = views.onPageChanged
    val onEpgUpdated = views.onEpgUpdated
    val onSelectionChanged = views.onSelectionChanged
    val isLiveGuard = views.isLiveGuard
    val onCategoryChanged = views.onCategoryChanged
    
    var pendingPosition: Int? = null
    var navigation: Job? = null
    val inputBuffer = StringBuilder()
    var numberOverlay: TextView? = null
    /** The list's edge keys (UP on the first row, LEFT, RIGHT): true when the screen took the key. */
    var onUp: () -> Boolean = { false }
    var onLeft: () -> Boolean = { false }
    var onRight: () -> Boolean = { false }

    /**
     * Helper to find the currently focused channel position in the list.
     */
    fun getFocusedPosition(): Int? {
        val focusedView = rvChannels.findFocus() ?: return null
        val itemView = rvChannels.findContainingItemView(focusedView)
        val viewHolder = if (itemView != null) {
            rvChannels.findContainingViewHolder(itemView)
        } else null
        
        // A holder being rebound or removed reports NO_POSITION, which is treated as no focus.
        return if (viewHolder == null) null else viewHolder.bindingAdapterPosition.takeIf {
            it != RecyclerView.NO_POSITION
        }
    }

    fun scrollInternal(
        position: Int,
        focusDelayMs: Int = 0,
        smooth: Boolean = true
    ) {
        // Only acts while the fragment reports live, so calls made outside live mode do nothing.
        if (!fragment.isLive) return
        val itemCount = channelAdapter.itemCount
        if (itemCount <= 0) return

        // Out-of-range targets land on the nearest edge: with 10 items, 12 becomes 9 and -3
        // becomes 0.
        val clamped = position.coerceIn(0, itemCount - 1)

        // Ensure only one lock owner at a time.
        val owner = LayoutJumpGuard.owner
        // If another owner holds the guard, this jump is dropped rather than queued.
        if (owner != null && owner != "LIVE_GRID") {
            return
        }
        LayoutJumpGuard.owner = "LIVE_GRID"

        try {

            // The layout manager is read when the posted runnable runs, but the target index is
            // fixed now.
            rvChannels.post(Runnable {

                val lm = rvChannels.layoutManager as? LinearLayoutManager
                lm?.scrollToPositionWithOffset(clamped, 0)

                // Fallback if the target view isn't attached yet
                if (lm?.findViewByPosition(clamped) == null) {
                    // Here the row is not laid out yet, so no focus is requested.
                    rvChannels.scrollToPosition(clamped)
                } else {
                    // Try focusing immediately if holder exists
                    val vh = rvChannels.findViewHolderForAdapterPosition(clamped)
                    vh?.itemView?.requestFocus()
                }

            })
        } catch (_: Exception) {
            LayoutJumpGuard.owner = null
        }
    }



    fun moveSelection(direction: Int) {
        val count = channelAdapter.itemCount
        if (count <= 0) return

        // Prefer actual focused position; fall back to VM-selected, then UI row as last resort
        val focused = getFocusedPosition()
        // Falls back to the selected index, then the first visible row, then 0.
        val fallbackBase = (viewModel.uiState.value as LiveUiState).lastFocusedChannelPosition ?: (rvChannels.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        val base = focused ?: fallbackBase
        // An empty layout makes findFirstVisibleItemPosition return NO_POSITION.
        if (base == RecyclerView.NO_POSITION) return

        // If a request was already pending, chain on top of it
        val current = pendingPosition ?: base

        // At either edge the clamped value equals current, so nothing is scrolled and
        // pendingPosition stays as it is.
        val next = if (count <= 0) null else (current + direction).coerceIn(0, count - 1).takeIf {
            it != current
        }
        if (next == null) return

        pendingPosition = next
        scrollInternal(next, 0, false)
    }

    fun moveSelectionBy(position: Int, delta: Int) {
        val count = channelAdapter.itemCount
        if (count <= 0) return

        val pending = pendingPosition
        // With nothing pending, the move starts at position: position 3 and delta 2 give 5, clamped
        // to count-1.
        val anchor  = pending ?: position
        val next = if (count <= 0) null else (anchor + delta).coerceIn(0, count - 1).takeIf {
            it != anchor
        }
        if (next == null) return

        pendingPosition = next
        scrollInternal(next, 0, false)
    }

    /**
     * Scroll to the currently playing channel in the list.
     */
    fun scrollToPlayingChannel() {
        if (isLiveGuard()) return
        
        val state = viewModel.uiState.value as LiveUiState
        if (state.lastFocusArea != FocusArea.CHANNELS) return
        
        // The playing channel is used before the last one; with neither set, nothing scrolls.
        val currentChannelId = state.lastPlayedChannelId ?: return
        
        // Find the channel index in the current list
        val channels = channelAdapter.snapshot().items
        val index = channels.indexOfFirst {
            it.stream_id == currentChannelId
        }
        
        // indexOfFirst gives -1 when the channel is not in the loaded snapshot.
        if (index >= 0) {
            scrollInternal(index, focusDelayMs = 0, smooth = true)
        }
    }

    /**
     * Jump/scroll to the selected channel.
     */
    fun scrollToSelectedChannel() {
        if (isLiveGuard()) return
        
        val state = viewModel.uiState.value as LiveUiState
        // With no selection, this scrolls to the first row.
        val index = state.lastFocusedChannelPosition ?: 0
        scrollInternal(index, focusDelayMs = 0, smooth = true)
    }
}
