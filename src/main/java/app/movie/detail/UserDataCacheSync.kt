/*
 * One FlowCollector class serves three flows, chosen by variant, and any variant other than 0 or 1
 * takes the progress branch. Each branch casts the emitted value to the list type it expects
 * without checking, replaces one part of the cache, and then calls publish. A mismatched value
 * therefore throws a ClassCastException.
 */
package app.movie.detail

import android.util.Log
import app.userdata.UserDataCache
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Pushes what FavoritesSyncCoroutine observes into the movies tab's [cache]: 0 the favourite
 * rows, 1 the watched movies' keys, 2 the partly watched movies' progress.
 */
class UserDataCacheSync(
    private val cache: UserDataCache,
    private val variant: Int,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (variant) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val favorites = value as List<FavoriteEntity>
                val favoritesCache = cache.favoritesCache
                favoritesCache.favoriteSeriesIds.value = favorites
                // favoriteSeriesIds receives the full rows, while favoriteStreamIds receives only
                // their streamIds, with duplicates merged into a set.
                favoritesCache.favoriteStreamIds.value = favorites.map { it.streamId }.toSet()
                Log.d("FavoritesCache", "Cache updated: ${favorites.size} favorites")
                cache.publish()
            }
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val ids = value as List<String>
                cache.watchedKeys = ids.toSet()
                cache.publish()
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                cache.progressMap = (value as List<WatchedStateEntity>).mapNotNull { row ->
                    val key = row.iptvStreamId ?: return@mapNotNull null
                    // The fraction is clamped to 0.02..1: 30000 of 120000 ms gives 0.25, and 500
                    // of 120000 gives 0.02. A zero or negative duration uses 0.35 instead.
                    key to if (row.durationMs > 0L) {
                        (row.progressMs.toFloat() / row.durationMs.toFloat()).coerceIn(0.02f, 1f)
                    } else {
                        0.35f
                    }
                }.toMap()
                cache.publish()
            }
        }
    }
}
