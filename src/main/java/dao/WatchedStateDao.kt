package dao

import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import kotlinx.coroutines.flow.Flow

/** The watched-state DAO (table watched_state), implemented by app.db.iptv.WatchedStateStore. */
interface WatchedStateDao {
    /** The row of [identityKey] (null while there is none), re-emitted on each change. */
    fun observeWatchedState(identityKey: String): Flow<WatchedStateEntity?>

    /** Identity keys of the episodes marked watched, re-emitted on each change. */
    fun observeWatchedEpisodeKeys(): Flow<List<String>>

    /** Identity keys of the movies marked watched, re-emitted on each change. */
    fun observeWatchedMovieKeys(): Flow<List<String>>

    /** Partly watched xtream movies (not watched, some progress, a stream id), re-emitted on each change. */
    fun observeInProgressMovies(): Flow<List<WatchedStateEntity>>

    /** Stores [entity], replacing the row of its identity key. */
    suspend fun insert(entity: WatchedStateEntity)

    suspend fun getByIdentityKey(identityKey: String): WatchedStateEntity?
}
