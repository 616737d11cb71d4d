/*
 * Loads EPG data for each stream target at the same time, with one EpgCacheLoader per target. All
 * loaders share the same options, repository, timeout and retry delay, and awaitAll returns their
 * results in the order of the targets.
 */
package app.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

class ParallelFetchJob(
    private val items: List<StreamTarget>,
    private val scope: cm.j_2,
    private val options: Map<String, String>,
    private val repository: EpgController,
    private val timeoutMs: Long,
    private val retryDelayMs: Long
) {
    public suspend fun CoroutineScope.fetchAll(): List<Any?> {
        val deferreds = items.map { target ->
            this.async {
                EpgCacheLoader(scope, target, options, repository, timeoutMs, retryDelayMs).load()
            }
        }
        return deferreds.awaitAll()
    }
}
