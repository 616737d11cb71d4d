package repository

import android.content.SharedPreferences
import androidx.lifecycle.b1_2
import repository.CacheManager

/**
 * Holds the cache dependencies together so they can be passed as one value.
 */
data class Caches(
    val catalogCache: CatalogCache,
    val cacheHelper: b1_2,
    val cacheManager: CacheManager,
    val syncPrefs: SharedPreferences
)
