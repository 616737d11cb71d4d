/*
 * Looks up the same season and episode across several series names. It starts one coroutine per
 * name in the caller's scope and waits for all of them. Each name maps to whether its series
 * loaded and the episode found, or null.
 */
package app.series2

import app.cache3.EpisodeEntity2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class LoadAllPagesJob(
    private val names: List<String>,
    private val limiter: Mutex,
    private val repository: SeriesRepository,
    private val season: Int,
    private val episode: Int,
) {
    /**
     * If any lookup throws, awaitAll rethrows and no map is returned; duplicate names keep only
     * the last pair.
     */
    suspend fun run(scope: CoroutineScope): Map<String, Pair<Boolean, EpisodeEntity2?>> = (
        names.map { name ->
            scope.async {
                // Lookups run one at a time through the shared lock.
                limiter.withLock {
                    val exists = repository.streamDao.ensureSeriesLoaded(name)
                    val entity = repository.episodeDao.findEpisode(
                        name,
                        season,
                        episode,
                    )
                    name to (exists to entity)
                }
            }
        }.awaitAll()
    ).toMap()
}
