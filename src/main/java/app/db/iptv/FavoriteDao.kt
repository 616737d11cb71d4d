package app.db.iptv

import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import kotlinx.coroutines.flow.Flow

/** The favourites DAO (table favorites), implemented by [FavoriteStoreImpl]. */
interface FavoriteDao {
    /** Adds [favoriteEntity], replacing a row with the same id. */
    suspend fun insertFavorite(favoriteEntity: FavoriteEntity)

    /** Removes every favourite of this stream id. */
    suspend fun removeFavorite(streamId: String)

    /** Whether a favourite of this stream id exists. */
    suspend fun findFavorite(streamId: String): Boolean

    suspend fun getAll(): List<FavoriteEntity>

    /** The favourites of one type (live, vod, series), newest first, re-emitted on each change. */
    fun observeFavorites(type: String): Flow<List<FavoriteEntity>>
}
