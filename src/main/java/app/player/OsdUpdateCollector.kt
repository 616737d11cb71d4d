/*
 * Pushes each value from one of two flows, picked by kind, into the live player's on-screen
 * display. Kind 0 takes overlay states and binds them to the EPG binder, unless they name a stream
 * other than the session's. Other kinds take zap states: for live TV they set the channel number,
 * load the zapped category into the favorites panel, refresh its lists while it is open, store the
 * category as the session group and rerun the EPG loader's search on Dispatchers.IO.
 */
package app.player

import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.ContentType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class OsdUpdateCollector(
    val owner: SessionHolder,
    val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val state = value as PlayerOverlayUiState
                val h = owner
                // A null streamId applies to whatever is playing, but a state for stream 7 is
                // dropped while the session plays stream 9.
                if (state.streamId == null || state.streamId == h.session.streamId) {
                    (h.host as LivePlayerScreen).epgBinder.value.bind(state)
                }
            }

            else -> {
                val state = value as ZapState?
                val h = owner
                val session = h.session
                val host = h.host as LivePlayerScreen
                if (session.contentType == ContentType.LIVE_TV) {
                    val state2 = state
                    // Shows the one-based position and falls back to 1. A zapIndex of 4 shows 5,
                    // while a null state or a zapIndex of -1 shows 1.
                    val number = if ((state2?.run { zapIndex + 1 } ?: 0) >= 1) (state2?.run { zapIndex + 1 } ?: 0) else 1
                    host.channelNumber?.text = number.toString()
                    host.liveOsd?.showChannelNumber(state2?.let { it.zapIndex + 1 })
                    if (state2 != null) {
                        val streamId = state2.categoryId
                        val live = host.liveOsd
                        if (live != null) {
                            val categoryName = state2.categoryName
                            val channels = state2.channels
                            val selected = state2.zapIndex
                            val panel = live.favoritesController
                            val root = panel.root
                            // The value named streamId holds the category id. It becomes the
                            // panel's group key here and the session's group further down.
                            panel.groupKey = streamId
                            panel.groupName = categoryName
                            panel.channels = channels
                            panel.selectedIndex = selected
                            panel.titleView.text = categoryName
                                ?: root.context.getString(R.string.live_osd_channels_title)
                            panel.countView.text =
                                root.context.getString(R.string.live_osd_channel_count, channels.size)
                            panel.refreshOnAir()
                            // Lists are only refreshed while the panel is open
                            if (panel.state != ControlsMode.NONE) {
                                panel.channelAdapter.submitChannels(
                                    channels,
                                    selected,
                                    panel.favorites,
                                    panel.buildProgressMap(),
                                    PosterPalette.paletteFor(panel.groupName)[1],
                                )
                                panel.categoryAdapter.setCategories(panel.categoryAdapter.items as List<XtreamCategory>, panel.groupKey, panel.categoryCounts())
                                // pendingScroll is cleared as soon as it is read, so only the
                                // first open refresh after it is set jumps to the selection.
                                if (panel.pendingScroll) {
                                    panel.pendingScroll = false
                                    // A negative selected index falls back to row 0.
                                    val position = if (selected < 0) 0 else selected
                                    panel.selectChannel(position)
                                    val recycler = panel.channelList
                                    recycler.scrollToPosition(position)
                                    // Focusing is posted to run later rather than right after the
                                    // scroll request.
                                    recycler.post(FocusRunnable(panel, position, 0))
                                }
                            }
                        }
                        h.session.group = streamId
                        val diff = host.viewModel.epgLoader
                        // The search update is launched on Dispatchers.IO in the loader's scope,
                        // and it is skipped when the channel source returns null.
                        val source = diff.channelSource.invoke() as List<*>?
                        if (source != null) {
                            (diff.scope as CoroutineScope).launch(Dispatchers.IO) {
                                diff.updateSearch(source)
                            }
                        }
                    }
                }
            }
        }
    }
}
