/*
 * Groups the catalog cache, cache helper, cache manager and sync preferences.
 */
package repository

import android.content.SharedPreferences

data class Caches(
    val catalogCache: CatalogCache,
    val cacheHelper: CacheHelper,
    val cacheManager: CacheManager,
    val syncPrefs: SharedPreferences
)
