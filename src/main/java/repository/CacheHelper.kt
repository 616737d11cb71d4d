package repository

import android.content.Context
import android.util.Log
import app.settings2.CredentialsPrefs
import cachestore.SeriesListToken
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.reflect.TypeToken
import com.renvalor.debridxtreamiptv.data.model.IptvCache
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.lang.reflect.Type

/**
 * The catalogue cached on disk for the active provider (androidx.lifecycle.b1_2's kind 21, moved
 * here as written): [source] is the context, [key] the cache file, [delegate] the series details
 * file, [target] the series cache folder and [store] the Gson that reads and writes them.
 */
class CacheHelper {
    @JvmField
    var source: Any? = null

    @JvmField
    var key: Any? = null

    @JvmField
    var delegate: Any? = null

    @JvmField
    var target: Any? = null

    @JvmField
    var store: Any? = null

    /**
     * Cache file names get a "_<profile id>" suffix when a profile is active. For example, id
     * "abc" gives "iptv_cache_abc.json", "series_details_abc" and "series_cache_abc". An empty id
     * keeps the bare names.
     */
    constructor(context: Context) {
        source = context
        val profileId = CredentialsPrefs(context.applicationContext)
            .fingerprint()
            .takeIf { it.isNotEmpty() }
        val suffix = profileId?.let { "_$it" }.orEmpty()
        val cacheFileName = "iptv_cache" + suffix + ".json"
        key = cacheFileName
        val detailsFileName = "series_details$suffix"
        delegate = detailsFileName
        target = "series_cache$suffix"
        // The unsuffixed files are renamed to the active profile's names, so only the first
        // profile to start with them takes them over.
        if (suffix.isNotEmpty()) {
            adoptCacheFile(File(context.filesDir, "iptv_cache.json"), File(context.filesDir, cacheFileName))
            adoptCacheFile(File(context.filesDir, "series_details"), File(context.filesDir, detailsFileName))
            adoptCacheFile(File(context.filesDir, "series_cache"), File(context.filesDir, "series_cache$suffix"))
        }
        store = Gson()
    }

    /**
     * Removes the file and drops the shared in-memory copy; failures are only logged.
     */
    fun clearCache() {
        try {
            val file = File((source as Context).filesDir, key as String)
            if (file.exists()) {
                file.delete()
            }
            sharedCache = null
        } catch (e: Exception) {
            Log.e("CacheHelper", "Failed to clear cache", e)
        }
    }

    /**
     * Writes to a ".tmp" sibling first and then renames it, so a failed write leaves any earlier
     * file under the real name as it was.
     */
    fun writeCache(cache: IptvCache) {
        val file = File((source as Context).filesDir, key as String)
        val tempFile = File((source as Context).filesDir, (key as String) + ".tmp")
        var writer: BufferedWriter? = null
        try {
            val openedWriter = BufferedWriter(FileWriter(tempFile))
            writer = openedWriter
            val gson = store as Gson
            try {
                gson.toJson(cache, IptvCache::class.java, gson.newJsonWriter(openedWriter))
            } catch (e: IOException) {
                throw JsonIOException(e)
            }
            openedWriter.flush()
            openedWriter.close()
            // Cleared after the explicit close, so the finally block does not close the writer a
            // second time.
            writer = null
            // `sharedCache` changes only after the new file is in place, whether by rename or by
            // the copy fallback.
            if (tempFile.renameTo(file)) {
                sharedCache = cache
                Log.d("CacheHelper", "Cache written successfully (size: " + file.length() / 1024 + " KB)")
                return
            }
            tempFile.copyTo(file, true)
            sharedCache = cache
            tempFile.delete()
        } catch (e: Exception) {
            Log.e("CacheHelper", "Failed to write cache", e)
            // On failure the temp file is removed, and `sharedCache` keeps its earlier value.
            runCatching { tempFile.delete() }
        } finally {
            val openWriter = writer
            if (openWriter != null) {
                try {
                    openWriter.close()
                } catch (e: Exception) {
                    Log.e("CacheHelper", "Failed to close writer", e)
                }
            }
        }
    }

    fun readAllSeriesCache(): List<*>? {
        try {
            val directory = File((source as Context).filesDir, this.target as String)
            val file = File(directory, "all_series.json")
            if (!file.exists()) {
                return null
            }
            // A file older than 24 hours is deleted and reported as absent.
            if (System.currentTimeMillis() - file.lastModified() > 86400000L) {
                file.delete()
                return null
            }
            return BufferedReader(FileReader(file)).use { reader ->
                val type: Type = SeriesListToken().type
                val gson = store as Gson
                gson.fromJson(reader, TypeToken.get(type)) as List<*>?
            }
        } catch (e: Exception) {
            Log.e("CacheHelper", "Failed to read all series cache", e)
            return null
        }
    }

    /**
     * Returns null and deletes the file when it is over 51200 KB (50 MB), when it cannot be
     * parsed, or when parsing runs out of memory, so the next start does not fail on the same
     * file.
     */
    fun readCache(): IptvCache? {
        var reader: BufferedReader? = null
        try {
            val file = File((source as Context).filesDir, key as String)
            if (!file.exists()) {
                Log.d("CacheHelper", "Cache file does not exist")
                return null
            }
            val sizeKb = file.length() / 1024
            val sizeMb = sizeKb / 1024
            Log.d("CacheHelper", "Reading cache file (size: $sizeKb KB / $sizeMb MB)")
            if (sizeKb > 51200L) {
                Log.w("CacheHelper", "Cache file too large (" + sizeMb + "MB > 50MB). Clearing cache.")
                clearCache()
                return null
            }
            val openedReader = BufferedReader(FileReader(file), 8192)
            reader = openedReader
            val gson = store as Gson
            val cache = gson.fromJson(openedReader, TypeToken.get(IptvCache::class.java)) as IptvCache?
            Log.d("CacheHelper", "Cache read successfully")
            // Set even when parsing yields null, which replaces any earlier shared copy.
            sharedCache = cache
            // Cleared before the close so the catch blocks below do not close this reader again.
            reader = null
            try {
                openedReader.close()
            } catch (e: Exception) {
                Log.e("CacheHelper", "Failed to close reader", e)
            }
            return cache
        } catch (e: OutOfMemoryError) {
            Log.e("CacheHelper", "OutOfMemoryError reading cache - file too large. Clearing cache.", e)
            val openReader = reader
            reader = null
            if (openReader != null) {
                try {
                    openReader.close()
                } catch (e1: Exception) {
                    Log.e("CacheHelper", "Failed to close reader", e1)
                }
            }
            clearCache()
            return null
        } catch (e: Exception) {
            Log.e("CacheHelper", "Failed to read cache", e)
            val openReader = reader
            reader = null
            if (openReader != null) {
                try {
                    openReader.close()
                } catch (e1: Exception) {
                    Log.e("CacheHelper", "Failed to close reader", e1)
                }
            }
            clearCache()
            return null
        } catch (e: Throwable) {
            val openReader = reader
            if (openReader != null) {
                try {
                    openReader.close()
                } catch (e1: Exception) {
                    Log.e("CacheHelper", "Failed to close reader", e1)
                }
            }
            throw e
        }
    }

    companion object {
        /**
         * Shared by every instance in the process. `readCache` and `writeCache` set it,
         * `clearCache` clears it, and `getStreamById` falls back to it.
         */
        @JvmField
        @Volatile
        var sharedCache: IptvCache? = null

        @JvmStatic
        fun adoptCacheFile(
            legacyFile: File,
            destinationFile: File,
        ) {
            // Does nothing when the destination already exists or the legacy file is missing. A
            // failed rename is logged and never thrown.
            if (destinationFile.exists() || !legacyFile.exists()) return
            runCatching {
                legacyFile.renameTo(destinationFile)
            }.onSuccess { adopted ->
                if (adopted) {
                    Log.i("CacheHelper", "Adopted ${legacyFile.name} for the active provider")
                }
            }.onFailure { e ->
                Log.w("CacheHelper", "Could not adopt ${legacyFile.name}", e)
            }
        }
    }
}
