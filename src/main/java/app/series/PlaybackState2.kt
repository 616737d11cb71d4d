package app.series

import androidx.lifecycle.lifecycleScope
import app.live.LiveStateCollector
import app.live.PlayerHolder
import app.media.EpgCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import screen.LiveState

/** The classic live list's EPG state as its EPG coroutines hold it: [LiveState] with the view model and the priming. */
class PlaybackState2(playerHolder: PlayerHolder) : LiveState(playerHolder) {
    val viewModel get() = playerHolder.viewModel

    /**
     * Asks the EPG cache for the focused channel's programmes: a fetched entry arrives through
     * `EpgCache.epgUpdates`; one it already holds goes to this screen's collector at once.
     */
    fun epgPrimeEager() {
        val key = stripEpgKey ?: return
        val (now, next) = EpgCache.getChannelEpg(key, stripChannelId)
        if (now != null || next != null) playerHolder.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) { LiveStateCollector(this@PlaybackState2, 0).emit(key) }
    }
}
