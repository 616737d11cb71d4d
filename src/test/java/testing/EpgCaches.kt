package testing

import app.media.EpgCache
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking

/**
 * Empties the process-wide [EpgCache] as a new process starts it: an earlier test's fetches are
 * cancelled and waited for (so none writes after this), its entries, fetch times and repository go.
 */
fun clearEpgCache() {
    runBlocking { EpgCache.scope.coroutineContext.job.children.toList().forEach { it.cancelAndJoin() } }
    EpgCache.inFlightRequests.clear()
    EpgCache.channelEpgCache.clear()
    EpgCache.lastFetchedAt.clear()
    EpgCache.service = null
}
