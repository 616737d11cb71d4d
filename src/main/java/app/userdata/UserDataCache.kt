package app.userdata

import app.cache2.FavoritesCache

/**
 * The user's marks the movies tab draws on its cards, kept current by UserDataCacheSync: the
 * favourites (in [favoritesCache]), the watched movies' keys and the partly watched ones'
 * progress (0.02 to 1 by stream id). [publish] tells the screen they changed.
 */
open class UserDataCache(val favoritesCache: FavoritesCache, private val onChanged: () -> Unit) {
    var watchedKeys: Set<String> = emptySet()
    var progressMap: Map<String, Float> = emptyMap()

    fun publish() = onChanged()
}
