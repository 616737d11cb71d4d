package app.cache2

import android.util.Log
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * In-memory cache for favorite stream IDs.
 */
@Singleton
class FavoritesCache @Inject constructor() {
    private val _favoriteStreamIds = MutableStateFlow<Any>(emptySet<String>())
    private val _favoriteSeriesIds = MutableStateFlow<Any>(emptyList<String>())
    /** The favourite stream ids (a Set), as the movies tab's UserDataCacheSync writes them. */
    val favoriteStreamIds: MutableStateFlow<Any> get() = _favoriteStreamIds
    /** The favourite rows (a List). */
    val favoriteSeriesIds: MutableStateFlow<Any> get() = _favoriteSeriesIds

    /**
     * The cast holds because the stream ids start as an empty Set and clear resets them to one.
     * Storing any other type there would make this throw.
     */
    fun isFavorite(streamId: String): Boolean = (_favoriteStreamIds.value as Set<*>).contains(streamId)

    /**
     * Clear cache.
     */
    fun clear() {
        // Both holders are reset together, each to the same collection type it started with.
        _favoriteSeriesIds.value = emptyList<String>()
        _favoriteStreamIds.value = emptySet<String>()
        Log.d("FavoritesCache", "Cache cleared")
    }
}
