package app.live

import androidx.recyclerview.widget.RecyclerView
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import app.media.EpgCache
import kotlinx.coroutines.flow.FlowCollector
import screen.LiveState

/**
 * Consolidates repetitive StateFlow collection patterns in the Live Fragment.
 * Reduces boilerplate while preserving specific UI update logic.
 */
class LiveStateCollector(
    private val state: LiveState,
    private val kind: Int
) : FlowCollector<Any?> {
    /**
     * Kind 0 expects a String EPG key. Any other kind expects a List.
     */
    override suspend fun emit(value: Any?) { when (kind) {
        0 -> {
            val changedEpgKey = value as String

            // Refresh the rows whose EPG key matches the changed one
            val adapter = state.adapter as ChannelListAdapter
            // Iterates over a copy of the snapshot while rows are notified.
            val channels = adapter.snapshot().items.toList()
            if (channels.isNotEmpty()) {
                channels.forEachIndexed { index, channel ->
                    val cid = channel.epg_channel_id?.takeIf { epg ->
                        epg.trim().isNotEmpty()
                    } ?: channel.stream_id?.toString()
                    // A row's key is epg_channel_id, or stream_id as text when that is null or
                    // blank.
                    if (cid == changedEpgKey) {
                        adapter.notifyItemChanged(index)
                    }
                }
            }

            // Update the EPG strip when it shows the changed key
            val currentSelectedKey = changedEpgKey == state.stripEpgKey as String?
            
            if (currentSelectedKey) {
                val (n0: EpgEntity?, n1: EpgEntity?) = EpgCache.getChannelEpg(changedEpgKey, state.stripChannelId as String?) as Pair<EpgEntity?, EpgEntity?> // n0=now, n1=next
                // If both are null, the strip keeps its previous content.
                if (n0 != null || n1 != null) {
                    (state.stripAction as LiveAction).fragment.epgStrip?.update(n0, n1)
                }
            }
        }
        else -> {
            val list = (value as List<*>)
            val rv = state.grid as RecyclerView?
            if (rv != null) {
                androidx.core.view.OneShotPreDrawListener.add(rv, Runnable {
                    state.updateVisibleRowsSubtitle(list)
                })
            }
        }
    }

}
}
