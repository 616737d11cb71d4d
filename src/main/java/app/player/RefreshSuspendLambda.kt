/*
 * Works as a suspend lambda for a coroutine builder. On each call it takes the series repository's
 * legacy database and runs a QueryBlock built from key, limit and 1 through Room's
 * performSuspending, then returns that result untyped.
 */
package app.player

import androidx.room.util.performSuspending
import app.db.QueryBlock
import kotlinx.coroutines.CoroutineScope

// Runs a read-only database query for `key` and `limit`.
class RefreshSuspendLambda(
    private val limit: Int,
    private val kind: Int,
    private val repository: PlaybackCoordinator,
    private val key: String,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        return if (kind == 0) {
            val seriesRepository = repository.seriesRepository
            // The two flags ask Room to run the block as read-only and outside a transaction.
            performSuspending(
                seriesRepository.legacyRepository.database,
                true,
                false,
                QueryBlock(key, limit, 1),
            )
        } else {
            val seriesRepository = repository.seriesRepository
            performSuspending(
                seriesRepository.legacyRepository.database,
                true,
                false,
                QueryBlock(key, limit, 1),
            )
        }
    }
}
