package screen

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.LiveAction
import app.live.PlayerHolder
import com.debridxtream.tv.R

/**
 * The classic live list's EPG state, as its EPG helpers (`LiveStateCollector`, `EpgSyncCoroutine`)
 * read it: the channel rows, the focused channel whose programmes the strip shows, and the strip.
 */
open class LiveState(val playerHolder: PlayerHolder) {
    val adapter get() = playerHolder.channelsAdapter
    val grid: RecyclerView? get() = playerHolder.view?.findViewById(R.id.rv_live_channels)
    /** The focused channel's EPG key (its guide id, else its stream id) and stream id. */
    var stripEpgKey: String? = null
    var stripChannelId: String? = null
    val stripAction = LiveAction(playerHolder)

    /** Rebinds the rows on screen, so their programme lines follow [list]'s change. */
    fun updateVisibleRowsSubtitle(list: List<*>) {
        val lm = grid?.layoutManager as? LinearLayoutManager ?: return
        val first = lm.findFirstVisibleItemPosition()
        if (first >= 0 && list.isNotEmpty()) adapter.notifyItemRangeChanged(first, lm.findLastVisibleItemPosition() - first + 1)
    }
}
