package app.player

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.browser.CategoryAdapter
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.StateFlow

/**
 * The live player's channel browser panel (categories beside a four-column channel grid): its
 * adapters, focus moves between the two lists, and the channel a click plays.
 */
class ChannelBrowser(val root: View, val screen: LivePlayerScreen) {
    lateinit var categoryAdapter: CategoryAdapter
    lateinit var channelAdapter: ChannelAdapter

    fun moveFocusTo(list: RecyclerView) {
        list.getChildAt(0)?.requestFocus()
    }

    /** A channel of the grid: the browser closes and the channel plays on the running player. */
    fun onChannelClick(stream: XtreamStream) {
        val id = stream.stream_id ?: return
        val url = screen.xtreamRepository.buildStreamUrl(stream, "") ?: return
        screen.viewModel.updateBrowser(null, false)
        screen.tune(ZapChannel(id, stream.name ?: id, stream.stream_icon, stream.epg_channel_id, url))
    }

    suspend fun collectState(state: StateFlow<BrowserUiState>, view: View, channelRecycler: RecyclerView, loadingView: View, emptyView: View) {
        state.collect(LiveStateCollector(this, view, channelRecycler, loadingView, emptyView, Ref.BooleanRef()))
    }
}
