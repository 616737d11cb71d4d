package app.series

import app.live.PlayerHolder
import app.media.EpgCache
import screen.LiveState

/** The classic live list's EPG state as its EPG coroutines hold it: [LiveState] with the view model and the priming. */
class PlaybackState2(playerHolder: PlayerHolder) : LiveState(playerHolder) {
    val viewModel get() = playerHolder.viewModel

    /** Asks the EPG cache for the focused channel's programmes; an entry it already holds is announced again. */
    fun epgPrimeEager() {
        val key = stripEpgKey ?: return
        val (now, next) = EpgCache.getChannelEpg(key, stripChannelId)
        if (now != null || next != null) EpgCache.epgUpdateEvents.tryEmit(key)
    }
}
