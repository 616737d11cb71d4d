/*
 * Runs one background index sync through ContentLoader: mode 0 refreshes the live index when its
 * timestamp is due, and any other mode runs the search sync. Ordinary exceptions are logged by
 * class name and swallowed, while cancellation is rethrown so the coroutine still stops.
 */
package repository

import android.util.Log

import app.cache.ContentLoader

import java.util.concurrent.CancellationException

class IndexSyncCoroutine(
    private val mode: Int,
    private val repository: ContentLoader
) {
    suspend fun run() {
        if (mode == 0) syncLive() else syncSearch()
    }

    private suspend fun syncLive() {
        val api = repository.session.apiService ?: return
        // tryLock returns at once when another sync holds the mutex, so the finally below runs
        // only after a successful lock.
        if (!repository.syncMutex.tryLock()) return
        try {
            try {
                // The timestamp is marked only when syncLive returns true, so an unsuccessful run
                // is tried again at the next due check.
                if (repository.isSyncDue("search_index_live_time") && repository.syncLive(api)) {
                    repository.markSynced("search_index_live_time")
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("XtreamRepository", "Live index sync failed: " + e.javaClass.simpleName)
            }
        } finally {
            repository.syncMutex.unlock()
        }
    }

    private suspend fun syncSearch() {
        try {
            repository.syncSearch()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("XtreamRepository", "Search index sync failed: " + e.javaClass.simpleName)
        }
    }
}
