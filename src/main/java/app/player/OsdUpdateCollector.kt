package app.player

import androidx.lifecycle.v0_2
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Dispatches on kind: 0 takes PlayerOverlayUiState values, any other kind takes nullable ZapState.
 * A value of the other type throws ClassCastException.
 */
class OsdUpdateCollector(
    val owner: SessionHolder,
    val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val state = value as PlayerOverlayUiState
                val h = owner
                // A null streamId applies to any session. Otherwise the state is bound only when
                // it matches this session's name, so states for other streams are dropped.
                if (state.streamId == null || state.streamId == h.session.name) {
                    h.host.epgBinder.value.bind(state)
                }
            }

            else -> {
                val state = value as ZapState?
                val h = owner
                val session = h.session
                val host = h.host
                if (session.contentType == ContentType.LIVE_TV) {
                    val state2 = state
                    // Shows zapIndex + 1, but never below 1. A null state or zapIndex -1 shows 1;
                    // zapIndex 4 shows 5.
                    val number = if ((state2?.run { zapIndex + 1 } ?: 0) >= 1) (state2?.run { zapIndex + 1 } ?: 0) else 1
                    host.channelNumberView?.text = number.toString()
                    // Unlike the text view, this receives null when there is no zap state.
                    host.liveOsd?.showChannelNumber(state2?.let { it.zapIndex + 1 })
                    if (state2 != null) {
                        val streamId = state2.categoryId
                        val live = host.liveOsd
                        if (live != null) {
                            val categoryName = state2.categoryName
                            val channels = state2.channels
                            val selected = state2.zapIndex
                            val panel = live.channelPanel
                            val root = panel.root
                            panel.categoryId = streamId
                            panel.categoryName = categoryName
                            panel.channels = channels
                            panel.selectedIndex = selected
                            panel.titleText.text = categoryName
                                ?: root.context.getString(R.string.live_osd_channels_title)
                            panel.countText.text =
                                root.context.getString(R.string.live_osd_channel_count, channels.size)
                            panel.updateHeader()
                            // Lists are only refreshed while the panel is open
                            if (panel.mode != ChannelPanelMode.NONE) {
                                panel.channelAdapter.submit(
                                    channels,
                                    selected,
                                    panel.favoriteIds,
                                    panel.buildProgrammeMap(),
                                    CategoryStyle.forName(panel.categoryName)[1],
                                )
                                panel.groupAdapter.bind(panel.groups, panel.categoryId, panel.currentGroupIndex())
                                // The pending scroll is consumed once, so later emissions leave
                                // the user's scroll position alone.
                                if (panel.pendingScroll) {
                                    panel.pendingScroll = false
                                    // A negative selection falls back to the first row.
                                    val position = if (selected < 0) 0 else selected
                                    panel.highlight(position)
                                    val recycler = panel.recycler
                                    recycler.scrollToPosition(position)
                                    // Focus is posted so it runs after the scroll request, not in
                                    // the same pass.
                                    recycler.post { panel.focusRow(position) }
                                }
                            }
                        }
                        // Runs even when liveOsd is null, so the category tracks zapping without
                        // the panel.
                        host.categoryHolder.categoryId = streamId
                        val diff = host.viewModel().source
                        val source = (diff.lifecycle as v0_2).invoke() as List<*>?
                        if (source != null) {
                            (diff.settings as CoroutineScope).launch(Dispatchers.IO) {
                                diff.updateSearch(source)
                            }
                        }
                    }
                }
            }
        }
    }
}
