/*
 * Serves live-TV data. Categories and streams come first from the in-memory cache, then from a
 * disk cache read on Dispatchers.IO, and last from the Xtream API through the credentials' api,
 * and fetched results are written back with fixed lifetimes: seven days for categories and one day
 * for streams. Guide reads go to the epg DAO for the programmes current now or inside a time
 * window and are keyed by channel id, while the short EPG is fetched per stream and split into a
 * current and a next programme. The XMLTV sync runs under a mutex, and the companion's helpers
 * stream the body into the database in batches, purge old rows and record the sync time in
 * "epg_prefs".
 */
package repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.db.iptv.EpgDao
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.model.IptvCache
import com.renvalor.debridxtreamiptv.data.model.LiveCacheData
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import epgcount.CountProgramsBlock
import epginsert.InsertProgramsBlock
import epgparse.EpgStreamParser
import epgstore.EpgDaoImpl
import epgstore.ReplaceGenerationBlock
import heap.HeapMonitor
import heap.HeapTier
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import mapping.EpgMapper
import outcome.RepoFailure
import outcome.RepoResult
import outcome.RepoSuccess
import trace.MemoryTrace
import androidx.lifecycle.b1_2
import repository.CacheHelper.Companion.sharedCache

/**
 * The live repository (androidx.lifecycle.b1_2's kind 17, moved here as written): live categories
 * and streams from memory, the disk cache or the server, the short EPG, EPG reads for channel
 * lists and the XMLTV sync. Out of the build: nothing builds it, its jobs run through
 * XtreamRepository, CatalogCache and EpgRepository, and about twenty of the classes it names are
 * declared by no file.
 */
class LiveRepository {
    /**
     * The constructor sets this to the XtreamCredentials, and every network call casts it back to
     * read api, username and password.
     */
    @JvmField
    var source: Any? = null

    /**
     * Holds the EpgDao passed as c1, and the batch guide reads cast it back before they query.
     */
    @JvmField
    var key: Any? = null

    /**
     * Holds the HeapMonitor; the companion reads its tier to size read buffers and records heap
     * marks once a sync finishes.
     */
    @JvmField
    var delegate: Any? = null

    /**
     * Holds a fresh Mutex, which syncEpgData locks so that two XMLTV syncs on this instance never
     * overlap.
     */
    @JvmField
    var target: Any? = null

    /**
     * The "epg_prefs" preferences, where finishEpgSync writes the last sync time under
     * PREF_EPG_LAST_SYNC_TIME.
     */
    @JvmField
    var store: Any? = null

    /**
     * The collaborators go into untyped fields and are cast back at each use, so a value of
     * another type only fails when a method first touches it, with a ClassCastException.
     */
    constructor(b: XtreamCredentials, c1: EpgDao, d1: HeapMonitor, context: Context) {
        source = b
        key = c1
        delegate = d1
        this.target = Mutex()
        store = context.getSharedPreferences("epg_prefs", Context.MODE_PRIVATE)
    }

    suspend fun getCacheEntryCount(): Int = (key as CacheManager).countEntries()

    /**
     * Sets currentProgramTitle on each stream whose epg_channel_id has a programme running now,
     * changing the stream objects in place and keeping their order. On an empty input, no channel
     * ids, no current programmes or any failure other than cancellation, the list is returned as
     * given.
     */
    suspend fun enrichChannelsWithEpg(streams: List<XtreamStream>): List<XtreamStream> {
        if (streams.isEmpty()) return streams
        try {
            // Streams without an epg_channel_id are skipped, and duplicates are dropped so that
            // each channel id is asked for once.
            val epgChannelIds = streams.mapNotNull { it.epg_channel_id }.distinct()
            if (epgChannelIds.isEmpty()) return streams
            val programs = (key as EpgDao).getCurrentPrograms(epgChannelIds, System.currentTimeMillis())
            if (programs.isEmpty()) return streams
            // If the DAO returns two programmes for one channel id, associateBy keeps the last
            // one; two rows for "ch1" leave only the second.
            val programsByChannel = programs.associateBy { it.channelId }
            return streams.map { stream ->
                val channelId = stream.epg_channel_id
                if (channelId != null) {
                    val program = programsByChannel[channelId]
                    if (program != null) {
                        stream.currentProgramTitle = program.title
                    }
                }
                stream
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("XtreamRepository", "Failed to enrich channels with EPG", e)
            return streams
        }
    }

    /**
     * Checks three tiers in order: the in-memory cache, then the disk cache, then the server. A
     * non-empty hit returns at once, and the disk and server tiers write their result back so the
     * next call stops earlier.
     */
    suspend fun ensureLiveCategories(): List<XtreamCategory> {
        Log.d("XtreamRepository", "ensureLiveCategories called")
        val cached = (key as CacheManager).getCategories("live")
        if (cached != null && cached.isNotEmpty()) {
            Log.d("XtreamRepository", "Returning cached categories from CacheManager: " + cached.size)
            return cached
        }
        // The disk read may give null, which falls through to the network just as an empty
        // category list does.
        val diskCache = withContext(Dispatchers.IO, ReadCacheTask(this, null, 1))
        val diskCategories: List<XtreamCategory> = diskCache?.live?.categories ?: emptyList()
        if (diskCategories.isNotEmpty()) {
            // Storing for seven days (604800000 ms) is best effort: a failure is logged and the
            // disk categories are still returned.
            try {
                (key as CacheManager).putCategories(diskCategories, "live", 604800000L)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("XtreamRepository", "Failed to store cached Live categories into CacheManager", e)
            }
            return diskCategories
        }
        // Without an api the result is an empty list, not an error.
        val api = (source as XtreamCredentials).api ?: return emptyList()
        try {
            val credentials = source as XtreamCredentials
            val response = api.getLiveCategories(credentials.username, credentials.password)
            // An empty list from a successful response is returned without being saved, so the
            // next call asks the server again.
            if (response.a.n()) {
                val categories: List<XtreamCategory> = response.b ?: emptyList()
                if (categories.isNotEmpty()) {
                    saveLiveCategories(categories)
                }
                return categories
            }
            Log.e("XtreamRepository", "Failed to fetch Live categories: " + response.a.d)
            return emptyList()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("XtreamRepository", "Error fetching Live categories", e)
            return emptyList()
        }
    }

    /**
     * The mutex is held for the whole IO task, so a second call waits until the first sync has
     * finished.
     */
    suspend fun syncEpgData(): RepoResult =
        (target as Mutex).withLock {
            withContext(Dispatchers.IO, EpgSyncTask(this, null))
        }

    /**
     * Fetches every live category but only the streams of the first one, and writes no cache. A
     * missing api or an unsuccessful response gives empty lists inside RepoSuccess; only a thrown
     * exception becomes RepoFailure.
     */
    suspend fun fetchLiveData(): RepoResult {
        var streams: List<XtreamStream> = emptyList()
        try {
            val api = (source as XtreamCredentials).api
            val categoriesResponse = if (api == null) {
                null
            } else {
                val credentials = source as XtreamCredentials
                api.getLiveCategories(credentials.username, credentials.password)
            }
            var categories: List<XtreamCategory>? = null
            if (categoriesResponse != null && categoriesResponse.a.n()) {
                categories = categoriesResponse.b
            }
            if (categories == null) {
                categories = emptyList()
            }
            Log.d("XtreamRepository", "Live categories fetched: " + categories.size)
            // With categories "5", "9" and "12", streams are requested for "5" alone.
            val firstCategoryId = categories.firstOrNull()?.category_id
            if (firstCategoryId != null) {
                Log.d("XtreamRepository", "Fetching streams for first category: $firstCategoryId")
                val streamApi = (source as XtreamCredentials).api
                if (streamApi != null) {
                    val credentials = source as XtreamCredentials
                    val streamsResponse = streamApi.getLiveStreams(
                        credentials.username,
                        credentials.password,
                        categoryId = firstCategoryId,
                    )
                    if (streamsResponse.a.n()) {
                        val body: List<XtreamStream>? = streamsResponse.b
                        Log.d("XtreamRepository", "First category streams fetched: " + (body?.size ?: 0))
                        val fetched: List<XtreamStream>? = streamsResponse.b
                        if (fetched != null) {
                            streams = fetched
                        }
                    }
                }
            }
            return RepoSuccess(LiveCacheData(categories, streams))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("XtreamRepository", "Failed to fetch live data", e)
            return RepoFailure(e)
        }
    }

    /**
     * Failed responses and exceptions give RepoSuccess of an empty list, so callers see no
     * channels rather than an error. Only a missing api gives RepoFailure.
     */
    suspend fun getLiveStreams(categoryId: String): RepoResult {
        try {
            val cached = (key as CacheManager).getStreams(categoryId, "live")
            // A cached empty list still counts as a hit, because only null falls through to the
            // network.
            if (cached != null) {
                Log.d(
                    "XtreamRepository",
                    "\u2705 Cache HIT: Live streams for category " + categoryId + " (" + cached.size + " channels)",
                )
                return RepoSuccess(cached)
            }
            if ((source as XtreamCredentials).api == null) {
                return RepoFailure(Exception("API service not initialized"))
            }
            Log.d("XtreamRepository", "\u2b07\ufe0f Network fetch: Live streams for category $categoryId")
            val api = (source as XtreamCredentials).api!!
            val credentials = source as XtreamCredentials
            val response = api.getLiveStreams(credentials.username, credentials.password, categoryId = categoryId)
            val body: List<XtreamStream>? = response.b
            if (!response.a.n() || body == null) {
                Log.e("XtreamRepository", "\u274c Failed to fetch live streams: " + response.a.d)
                return RepoSuccess(emptyList<XtreamStream>())
            }
            Log.d("XtreamRepository", "\u2705 Network fetch successful: " + body.size + " channels")
            (key as CacheManager).putStreams(categoryId, body, "live", 86400000L)
            // The body is returned after being cached for one day (86400000 ms).
            return RepoSuccess(body)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("XtreamRepository", "\u274c Error fetching live streams for category $categoryId", e)
            return RepoSuccess(emptyList<XtreamStream>())
        }
    }

    /**
     * Follows the same cache-then-network path as getLiveStreams, but failures surface here: an
     * unsuccessful response and any thrown exception both become RepoFailure.
     */
    suspend fun fetchCategoryStreams(categoryId: String): RepoResult {
        try {
            val cached = (key as CacheManager).getStreams(categoryId, "live")
            if (cached != null) {
                return RepoSuccess(cached)
            }
            val api = (source as XtreamCredentials).api
                ?: return RepoFailure(Exception("API service not initialized"))
            val credentials = source as XtreamCredentials
            val response = api.getLiveStreams(credentials.username, credentials.password, categoryId = categoryId)
            if (!response.a.n()) {
                return RepoFailure(um.p_2(response))
            }
            // A successful response with a null body is cached as an empty list for a day, so
            // later calls hit the cache instead of retrying.
            val streams: List<XtreamStream> = response.b ?: emptyList()
            (key as CacheManager).putStreams(categoryId, streams, "live", 86400000L)
            return RepoSuccess(streams)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return RepoFailure(e)
        }
    }

    suspend fun getShortEpg(streamId: String, channelId: String, limit: Int): RepoResult {
        // Asks for at least two listings so that both a current and a next programme can exist; a
        // limit of 1 becomes 2, and a limit of 5 stays 5.
        val result = fetchShortEpg(streamId, channelId, if (limit < 2) 2 else limit)
        if (result is RepoSuccess) {
            val programs = result.data as List<EpgEntity>
            if (programs.isEmpty()) {
                return RepoSuccess(Pair<EpgEntity?, EpgEntity?>(null, null))
            }
            val now = System.currentTimeMillis()
            // The current programme is the first whose start..stop range contains now, with both
            // ends inclusive. If none does, the first listing is used instead.
            var current = programs.firstOrNull { now <= it.stop && it.start <= now }
            if (current == null) {
                current = programs.firstOrNull()
            }
            // The next programme is the first listing that starts strictly after now, and it may
            // be null. With now at 100 and listings starting at 200 and 300, the listing at 200 is
            // both current and next.
            val next = programs.firstOrNull { it.start > now }
            return RepoSuccess(Pair(current, next))
        }
        if (result is RepoFailure) {
            return result
        }
        // Reached only when fetchShortEpg returns a RepoResult that is neither RepoSuccess nor
        // RepoFailure.
        return RepoFailure(Exception("Unknown EPG result"))
    }

    /**
     * Maps each listing to an EpgEntity for channelId, dropping those the mapper turns into null,
     * and sorts them with EpgStartComparator(0). A missing or empty listings field gives a
     * successful empty list.
     */
    suspend fun fetchShortEpg(streamId: String, channelId: String, limit: Int): RepoResult {
        try {
            val api = (source as XtreamCredentials).api
                ?: return RepoFailure(Exception("API service not initialized"))
            val credentials = source as XtreamCredentials
            val response = api.getShortEpg(
                credentials.username,
                credentials.password,
                streamId = streamId,
                limit = limit,
            )
            if (!response.a.n()) {
                return RepoFailure(um.p_2(response))
            }
            val listings = response.b?.listings ?: emptyList()
            if (listings.isEmpty()) {
                return RepoSuccess(emptyList<EpgEntity>())
            }
            val programs = listings.mapNotNull { EpgMapper.toEntity(it, channelId) }
            return RepoSuccess(programs.sortedWith(EpgStartComparator(0)))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return RepoFailure(e)
        }
    }

    /**
     * A null from the cache becomes an empty list.
     */
    suspend fun getCachedCategories(): List<*> = (key as CacheManager).getCachedCategories() ?: emptyList<Any?>()

    /**
     * Blank ids are removed and duplicates dropped before the query, so ["a", " ", "a", "b"] asks
     * for ["a", "b"]. With no ids left the DAO is not called. Any failure other than cancellation
     * gives an empty map.
     */
    suspend fun batchCurrentEpg(channelIds: ArrayList<String>): Map<String, EpgEntity> {
        val epgDao = key as EpgDao
        val distinctIds = channelIds.filter { !it.isBlank() }.distinct()
        if (distinctIds.isEmpty()) return emptyMap()
        return try {
            epgDao.getCurrentPrograms(distinctIds, System.currentTimeMillis()).associateBy { it.channelId }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("XtreamRepository", "Failed to batch-load current EPG", e)
            emptyMap()
        }
    }

    /**
     * Looks in the holder's cache first, then in the shared companion cache, then in the disk
     * cache read on IO, and keeps whichever it finds in the holder. When the live streams there
     * lack the id, the CacheManager lookup is the fallback.
     */
    suspend fun getStreamById(streamId: String): XtreamStream? {
        val holder = target as LiveCacheHolder
        var cache = holder.cache
        if (cache == null) {
            cache = sharedCache
            if (cache != null) {
                holder.cache = cache
            }
        }
        if (cache == null) {
            cache = withContext(Dispatchers.IO, ReadCacheTask(this, null, 0))
            if (cache != null) {
                holder.cache = cache
            }
        }
        val stream = cache?.live?.streams?.firstOrNull { it.stream_id == streamId }
        if (stream != null) {
            return stream
        }
        return (key as CacheManager).getStream(streamId)
    }

    /**
     * Cleans the ids the same way batchCurrentEpg does. groupBy keeps every programme of a channel
     * in the DAO's order, so one channel can map to several programmes.
     */
    suspend fun batchWindowedEpg(
        channelIds: List<String>,
        windowStart: Long,
        windowEnd: Long,
    ): Map<String, List<EpgEntity>> {
        val epgDao = key as EpgDao
        val distinctIds = channelIds.filter { !it.isBlank() }.distinct()
        if (distinctIds.isEmpty()) return emptyMap()
        return try {
            epgDao.getProgramsInWindow(distinctIds, windowStart, windowEnd).groupBy { it.channelId }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("XtreamRepository", "Failed to batch-load windowed EPG", e)
            emptyMap()
        }
    }

    suspend fun searchCache(query: String): List<*> = (key as CacheManager).search(query) ?: emptyList<Any?>()

    /**
     * Stores the categories for seven days, then rebuilds the held IptvCache with the new
     * categories, the existing live streams and a fresh timestamp, and persists it on IO. A
     * CacheManager failure is only logged and does not stop the in-memory and disk update.
     */
    suspend fun saveLiveCategories(categories: List<XtreamCategory>) {
        try {
            (key as CacheManager).putCategories(categories, "live", 604800000L)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("XtreamRepository", "Failed to persist Live categories into CacheManager", e)
        }
        val current = (this.target as LiveCacheHolder).currentCache()
        val streams: List<XtreamStream> = current?.live?.streams ?: emptyList()
        val liveData = LiveCacheData(categories, streams)
        // With no current cache, a new IptvCache holds only the live data, and its other three
        // sections are null.
        val updated = current?.copy(System.currentTimeMillis(), liveData)
            ?: IptvCache(System.currentTimeMillis(), liveData, null, null, null)
        (this.target as LiveCacheHolder).cache = updated
        withContext(Dispatchers.IO, q_2(this, updated, null, 8))
    }

    companion object {
        private const val PREF_EPG_LAST_SYNC_TIME = "last_sync_time"

        @JvmStatic
        suspend fun streamEpgIntoDatabase(repo: b1_2, body: em.l0, batchSize: Int, generation: Long): Int {
            val pending = ArrayList<EpgEntity>(batchSize)
            var parsed = 0
            val batchStart = Ref.LongRef()
            batchStart.element = System.currentTimeMillis()
            body.use {
                // A reader is built and kept in body.a only when none is there already, and UTF-8
                // is used when no other charset is found.
                var charStream = body.a
                if (charStream == null) {
                    val charset = body.i()?.a(Charsets.UTF_8) ?: Charsets.UTF_8
                    charStream = em.j0(body.n(), charset)
                    body.a = charStream
                }
                // Smaller read buffers while the app heap is under pressure.
                val bufferSize = when ((repo.delegate as HeapMonitor).tier().ordinal) {
                    // Ordinal 0 reads with 16 KiB, each following tier halves the buffer, and
                    // every tier from ordinal 3 up uses 2 KiB.
                    0 -> 16384
                    1 -> 8192
                    2 -> 4096
                    else -> 2048
                }
                BufferedReader(charStream, bufferSize).use { reader ->
                    parsed = EpgStreamParser.parse(
                        reader,
                        EpgBatchCallback(batchStart, repo, pending, generation, batchSize, null),
                    )
                }
            }
            // Writes the entries left after the parse, so programmes that never filled a whole
            // batch are still stored.
            if (pending.isNotEmpty()) {
                val epgDao = repo.key as EpgDaoImpl
                nm.l_2.L(epgDao.db, false, true, InsertProgramsBlock(9, epgDao, pending))
            }
            return parsed
        }

        /**
         * Returns the tier read before the fresh measurement. A CRITICAL measurement only logs and
         * requests a GC, and the fetch still goes ahead.
         */
        @JvmStatic
        fun checkHeapBeforeFetch(repo: b1_2): HeapTier {
            val heapMonitor = repo.delegate as HeapMonitor
            val tier = heapMonitor.tier()
            if (HeapMonitor.measureTier() == HeapTier.CRITICAL) {
                Log.w("XtreamRepository", "App-heap high before EPG fetch; requesting GC and continuing")
                heapMonitor.requestGc()
            }
            return tier
        }

        /**
         * Takes the generation of the run whose parse produced parsedCount, and the same value
         * goes to ReplaceGenerationBlock.
         */
        @JvmStatic
        suspend fun finishEpgSync(repo: b1_2, parsedCount: Int, generation: Long) {
            val heapMonitor = repo.delegate as HeapMonitor
            val epgDao = repo.key as EpgDao
            // A parse that yields no programs leaves the previous generation in place. The purge
            // below still runs; the timestamp moves only when programs were parsed.
            if (parsedCount <= 0) {
                Log.w("XtreamRepository", "EPG parse produced 0 programs; keeping previous generation")
            } else {
                nm.l_2.L((epgDao as EpgDaoImpl).db, false, true, ReplaceGenerationBlock(1, generation))
                Log.i("XtreamRepository", "EPG sync complete (generational replace): parsed=$parsedCount programs")
            }
            // The 24-hour cutoff applies on every call, even after an empty parse; with now at
            // 100,000,000 ms the cutoff is 13,600,000.
            epgDao.deleteOlderThan(System.currentTimeMillis() - 86400000)
            MemoryTrace.mark("afterEpgSave")
            val usedBytes = heapMonitor.snapshot().usedBytes
            heapMonitor.marks.put("epg_fetch_complete", usedBytes)
            if (parsedCount > 0) (repo.store as SharedPreferences).edit()
                .putLong(PREF_EPG_LAST_SYNC_TIME, System.currentTimeMillis())
                .apply()
        }
    }
}
