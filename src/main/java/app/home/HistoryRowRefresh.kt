/*
 * Rebuilds the Continue Watching and recent live rows from history. Each item already shown,
 * matched by contentId, keeps its stored artwork. A new item is resolved only when shouldResolve
 * allows it. State is replaced only when either list actually differs.
 */
package app.home

import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

/** Reloads the Continue Watching and recent live rows, keeping artwork already known for
 *  Continue Watching items and resolving the others where needed; failures other than
 *  cancellation are logged. */
internal suspend fun HomeViewModel.refreshHistoryRows() {
    runCatching {
        val items = history.continueWatchingItems()
        val live = history.recentLiveChannels()
        // Items are keyed by contentId. If two stored items share an id, the later one wins.
        val existing = _state.value.continueWatching.associateBy { it.contentId }
        // A null focused id becomes an empty string before it is passed to resolve.
        val focused = focus.focusedId().orEmpty()

        val refreshedContinue = items.map { item ->
            val enriched = existing[item.contentId]
            when {
                enriched != null ->
                    item.copy(posterUrl = enriched.posterUrl ?: item.posterUrl, backdropUrl = enriched.backdropUrl ?: item.backdropUrl)
                shouldResolve(item) -> item.resolve(focused)
                else -> item
            }
        }

        _state.update {
            // Returning the same state object leaves the state unchanged when both lists are
            // equal.
            if (refreshedContinue == it.continueWatching && live == it.recentLiveChannels) {
                it
            } else {
                it.copy(
                    continueWatching = refreshedContinue,
                    recentLiveChannels = live,
                )
            }
        }
    }.onFailure { throwable ->
        if (throwable is CancellationException) throw throwable
        // Cancellation is rethrown above so that coroutine cancellation propagates. Any other
        // failure only logs a warning and leaves the state untouched.
        Log.w("HomeViewModel", "History-row refresh failed", throwable)
    }
}
