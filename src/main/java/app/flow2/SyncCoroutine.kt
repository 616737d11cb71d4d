/*
 * Runs one full sync for SeriesSync by fetching live, VOD and series data in turn, building an
 * IptvCache, saving it and reporting progress. It falls back to an existing cache in two cases:
 * when there is no API service, or when every fetch comes back without categories. Progress is
 * reported at 90 before the save and at 100 after it. The sync time and type are written to prefs
 * only when fresh data is saved.
 */
package app.flow2

import android.util.Log
import app.focus.PerformanceMonitor
import app.result.Error
import app.result.Result
import app.result.ResultSuccess
import com.renvalor.debridxtreamiptv.data.model.IptvCache
import com.renvalor.debridxtreamiptv.data.model.LiveCacheData
import com.renvalor.debridxtreamiptv.data.model.SeriesCacheData
import com.renvalor.debridxtreamiptv.data.model.SyncProgress
import com.renvalor.debridxtreamiptv.data.model.SyncState
import com.renvalor.debridxtreamiptv.data.model.SyncType
import com.renvalor.debridxtreamiptv.data.model.VodCacheData
import repository.SeriesSync

internal suspend fun SeriesSync.runSync(
        type: SyncType,
        forceIncludeLatest: Boolean
    ): Result<IptvCache> {
        // Without an API service only a stored cache can be offered
        if (apiManager.service == null) {
                val cached = cacheStore.loadCache()
                // A stored cache is accepted here even if its categories are empty, unlike the
                // fallback check further down.
                if (cached != null) {
                    onSyncSuccess(type, cached)
                    return ResultSuccess(cached)
                }
                onSyncFailure(type, "API service not initialized")
                return Error(Exception("API service not initialized and no cache available"))
        }
        Log.d("XtreamRepository", "Sync started (type=$type, includeLatest=$forceIncludeLatest)")
        var liveCache: LiveCacheData
        var vodCache: VodCacheData
        var seriesCache: SeriesCacheData

        // Fetch live, VOD and series sequentially
        liveCache = fetchLive(type)
        // The series fetch takes both earlier counts, so the fetches must keep the order live,
        // VOD, series.
        val liveStreamResult = liveCache.streams.size
        vodCache = fetchVod(type, forceIncludeLatest, liveStreamResult)
        val vodStreamResult = vodCache.streams.size
        seriesCache = fetchSeries(type, forceIncludeLatest, liveStreamResult, vodStreamResult)

        // A cache is replaced as long as one of the three types has categories, even if the other
        // two are empty.
        if (liveCache.categories.isEmpty()
            && vodCache.categories.isEmpty()
            && seriesCache.categories.isEmpty()
        ) {
            Log.w("XtreamRepository", "Sync produced zero categories across all types — treating as failure, not overwriting cache")
            // Memory cache first, then the stored cache
            val fallback = memoryCache.cache ?: cacheStore.loadCache()
            if (fallback?.live?.categories?.isNotEmpty() == true
                || fallback?.vod?.categories?.isNotEmpty() == true
                || fallback?.series?.categories?.isNotEmpty() == true
            ) {
                // Only fall back when it actually has data to show.
                onSyncSuccess(type, fallback)
                return ResultSuccess(fallback)
            }
            onSyncFailure(type, "Could not load your content. Check your connection and try again.")
            return Error(Exception("Sync returned no categories (network/auth failure)"))
        }

        val newCache = IptvCache(
            timestamp = System.currentTimeMillis(),
            live = liveCache,
            vod = vodCache,
            series = seriesCache,
            null
        )
        // These counts are read again after saving in the same way, so the 90 and 100 updates
        // report the same numbers.
        val peakMemoryUsage = vodCache.streams.size
        val peakMemoryUsage1 = seriesCache.streams.size
        updateProgress(
            SyncProgress(
                type,
                SyncState.RUNNING,
                90,
                liveStreamResult,
                peakMemoryUsage,
                peakMemoryUsage1,
                "Finalizing cache"
            )
        )
        // If saveCache throws, the prefs and the notifier below are skipped, so last_sync_time
        // keeps the previous value.
        saveCache(newCache, liveCache, vodCache, seriesCache)
        PerformanceMonitor.logMemory("afterFetchAllAndCache")

        // apply() updates the in-memory prefs at once and writes them to disk in the background.
        prefs.edit()
            .putLong("last_sync_time", System.currentTimeMillis())
            .putString("last_sync_type", type.name)
            .apply()

        // Listeners are told the sync is complete before the final SUCCESS progress update is
        // sent.
        syncNotifier.notifySyncCompleted()

        val completedVodCount = vodCache.streams.size
        val completedSeriesCount = seriesCache.streams.size
        updateProgress(
            SyncProgress(
                type,
                SyncState.SUCCESS,
                100,
                liveStreamResult,
                completedVodCount,
                completedSeriesCount,
                "Complete"
            )
        )
        return ResultSuccess(newCache)
    }
