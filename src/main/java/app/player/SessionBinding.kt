package app.player

import app.sources.SourceResult
import kotlinx.coroutines.flow.filterNotNull

/**
 * Pairs the player screen with its session's stream item.
 */
class SessionBinding(
    val screen: PlayerHost, val session: PlaybackSession,
) {
    val activity: PlayerHost get() = screen

    /**
     * Plays each fresh link the view model resolves for this session's expired debrid link, where
     * the old one stopped; a failed resolve shows why.
     */
    suspend fun collectSession() {
        screen.playerViewModel().reResolved.filterNotNull().collect { result ->
            screen.playerViewModel().reResolved.value = null
            when (result) {
                is SourceResult.Success -> screen.playUrl(result.url, session.resumePositionMs)
                is app.sources.Error -> screen.showError(result.message, false)
                SourceResult.Expired -> screen.showError(screen.getString(com.debridxtream.tv.R.string.c_history_item_expired), false)
            }
        }
    }
}
