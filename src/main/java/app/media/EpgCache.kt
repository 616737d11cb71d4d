package app.media

import android.util.Log
import app.flow2.EpgSyncCoroutine
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import repository.XtreamRepository
import java.util.concurrent.TimeUnit

object EpgCache {
    /**
     * Freshness is tracked in lastFetchedAt under the same key, and evictStaleEntries removes both
     * together.
     */
    val channelEpgCache = java.util.concurrent.ConcurrentHashMap<String, Pair<*, *>>()
    /**
     * SupervisorJob keeps one failed fetch from cancelling the other launched fetches.
     */
    val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * While this is null, getChannelEpg and prefetchChannels launch nothing.
     */
    var service: XtreamRepository? = null
    val cacheTtlMillis = 5 * 60 * 1000L
    val lastFetchedAt = java.util.concurrent.ConcurrentHashMap<String, Long>()
    val inFlightRequests = java.util.concurrent.ConcurrentHashMap<String, Job>()
    val fetchLimiter = Semaphore(permits = 4)

    // Exposed read-only through [epgUpdates].
    val epgUpdateEvents = MutableSharedFlow<String>(extraBufferCapacity = 5)
    val epgUpdates = epgUpdateEvents.asSharedFlow()

    /**
     * Fetches EPG data for the entries' distinct, non-blank EPG channel ids, from one hour before
     * [now] to six hours after it. Returns an empty map when there are no ids or the fetch fails.
     */
    suspend fun fetchEpgBatch(repository: XtreamRepository, batch: ArrayList<WarmEntry>, now: Long): Map<String, List<EpgEntity>> {
        // Duplicate ids are dropped, so each channel is requested once. The window spans seven
        // hours in total.
        val ids = batch.mapNotNull { it.epgChannelId?.takeIf(String::isNotBlank) }.distinct()
        if (ids.isEmpty()) return emptyMap()

        return runCatching {
            repository.epgDao.getProgramsInRange(
                ids,
                now - TimeUnit.HOURS.toMillis(1L),
                TimeUnit.HOURS.toMillis(6L) + now
            ).groupBy { it.channelId }
        }.getOrDefault(emptyMap())
    }

    fun evictStaleEntries() {
        val now = System.currentTimeMillis()
        // An entry is stale only when it is strictly older than the TTL of 300000 ms.
        val stale = lastFetchedAt.filterValues { now - it > cacheTtlMillis }.keys
        stale.forEach { key ->
            channelEpgCache.remove(key)
            lastFetchedAt.remove(key)
        }
        if (stale.isNotEmpty()) Log.d("EpgCache", "Cleaned up ${stale.size} stale EPG cache entries")
    }
    /**
     * Returns the cached EPG entry for the channel if it is fresh and not empty. Otherwise
     * triggers a background fetch (unless one is already running) and returns an empty placeholder.
     */
    fun getChannelEpg(channelKey: String, streamId: String?): Pair<*, *> {
        val now = System.currentTimeMillis()
        // A channel with no recorded fetch counts as fetched at time 0, so it is never fresh.
        val fetchedAt = lastFetchedAt[channelKey] ?: 0L
        val cached = channelEpgCache[channelKey]

        // Return cached data if it is fresh and not empty; otherwise trigger a refresh.
        val isFresh = now - fetchedAt < cacheTtlMillis
        // A pair with both halves null is the placeholder, and it counts as a miss even when
        // fresh.
        val hasData = cached != null && (cached.first != null || cached.second != null)

        if (isFresh && cached != null && hasData) {
            Log.d("EpgCache", "EPG cache hit for channel $channelKey")
            return cached
        }

        Log.d("EpgCache", "EPG cache miss for channel $channelKey, triggering refresh")

        // Kick off a background fetch if we have the repo and one isn't already in-flight.
        // De-duplication via inFlightRequests prevents redundant fetches for the same channel.
        service?.let { repo ->
            val alreadyFetching = inFlightRequests[channelKey]?.isActive == true
            if (!alreadyFetching) {
                val job = scope.launch { EpgSyncCoroutine.refreshChannelEpgAsync(channelKey, repo, streamId) }
                inFlightRequests[channelKey] = job
            }
        }

        // Return an empty placeholder while the background fetch runs.
        return Pair(null, null)
    }
    /**
     * Launches a background EPG prefetch for the given entries.
     */
    fun prefetchChannels(entries: ArrayList<WarmEntry>) {
        val repo = service ?: return
        if (entries.isEmpty()) return

        scope.launch { with(EpgPrefetch) { prefetchChannels(repo, entries) } }
    }

}
