/*
 * Loads an item's stored watched state on the IO dispatcher and updates EpisodeAdapter's
 * watchedKeys or progress map, refreshing the row only when something changed.
 */
package app.series

import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun EpisodeAdapter.readWatchedState(
    itemId: String,
): WatchedStateEntity? = watchedStateRepository
    ?.getWatchedState(itemId)

/** Loads the stored state off the main thread, then marks the item watched or records its progress. */
suspend fun EpisodeAdapter.loadWatchedState(itemId: String) {
        val progress = this.progressByKey
        val state = withContext(Dispatchers.IO) {
            readWatchedState(itemId)
        }
        var shouldRefresh = false
        if (state != null) {
            if (state.isWatched) {
                if (watchedKeys.add(itemId)) shouldRefresh = true
            } else if (state.durationMs > 0 && state.progressMs > 0) {
                // Truncates to a whole percent: 30000 of 120000 ms gives 25, while 500 of 100000
                // ms gives 0 and is not stored; only 1 to 99 are kept.
                val percent = (state.progressMs.toFloat() / state.durationMs.toFloat() * 100).toInt()
                    .coerceIn(0, 100)
                if (percent in 1..99 && progress[itemId] != percent) {
                    progress[itemId] = percent
                    shouldRefresh = true
                }
            }
        }
        if (shouldRefresh) refreshKey(itemId)
}
