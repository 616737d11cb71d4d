package repository

import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import dao.WatchedStateDao
import kotlinx.coroutines.flow.Flow

class WatchedStateRepository(
    private val watchedStateDao: WatchedStateDao
) {

    fun observeWatchedState(identityKey: String): Flow<WatchedStateEntity?> {
        return watchedStateDao.observeWatchedState(identityKey)
    }


    suspend fun setWatched(entry: WatchedStateEntity, watched: Boolean, nowMs: Long) {
        // Unwatching clears watchedAt, but manualUpdatedAt is set to nowMs either way.
        val updated = entry.copy(
            isWatched = watched,
            watchedAt = if (watched) nowMs else null,
            manualUpdatedAt = nowMs,
            manualState = if (watched) "WATCHED" else "UNWATCHED",
            updatedAt = nowMs
        )
        watchedStateDao.insert(updated)
    }

    /** Identity keys of the episodes marked watched, re-emitted on each change. */
    fun observeWatchedEpisodeKeys(): Flow<List<String>> = watchedStateDao.observeWatchedEpisodeKeys()

    /** The watched movies' keys and the partly watched xtream movies (the movies tab's card marks). */
    fun observeWatchedMovieKeys(): Flow<List<String>> = watchedStateDao.observeWatchedMovieKeys()

    fun observeInProgressMovies(): Flow<List<WatchedStateEntity>> = watchedStateDao.observeInProgressMovies()

    /** Stores where playback of [entry] stands; [finished] marks it watched (a manual mark is kept). */
    suspend fun saveProgress(entry: WatchedStateEntity, finished: Boolean, nowMs: Long) {
        val watched = if (entry.manualState != null && !finished) entry.isWatched else finished || entry.isWatched
        watchedStateDao.insert(entry.copy(isWatched = watched, watchedAt = if (finished) nowMs else entry.watchedAt, updatedAt = nowMs))
    }

    suspend fun getWatchedState(identityKey: String): WatchedStateEntity? {
        return watchedStateDao.getByIdentityKey(identityKey)
    }
}
