package app.cache2

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import app.stream.l1_2
import app.stream.z0_2

/**
 * In-memory cache for favorite stream IDs.
 */
@Singleton
class FavoritesCache @Inject constructor() {
    private val _favoriteStreamIds: l1_2 = z0_2.c(emptySet<String>())
    private val _favoriteSeriesIds: l1_2 = z0_2.c(emptyList<String>())

    /**
     * The cast holds because the stream ids start as an empty Set and clear resets them to one.
     * Storing any other type there would make this throw.
     */
    fun isFavorite(streamId: String): Boolean = (_favoriteStreamIds.j() as Set<*>).contains(streamId)

    /**
     * Clear cache.
     */
    fun clear() {
        // Both holders are reset together, each to the same collection type it started with.
        _favoriteSeriesIds.l(null, emptyList<String>())
        _favoriteStreamIds.l(null, emptySet<String>())
        Log.d("FavoritesCache", "Cache cleared")
    }
}
