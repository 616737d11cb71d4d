/*
 * Keeps the catalogue synced. `sync` holds a mutex and returns the held or on-disk catalogue when
 * it is fresh and the call is not forced; otherwise it fetches live, VOD and series in that order.
 * Each fetch writes its categories and rows in its own transaction, stamped with one generation.
 * `saveCache` then deletes older rows only for the types that returned categories, so a type whose
 * fetch came back empty keeps its previous rows. The new catalogue then replaces `cache`, is
 * written to disk and timestamped in prefs, while `updateProgress` publishes each stage to
 * `syncProgress` observers.
 */
package repository

import android.content.SharedPreferences
import android.util.Log
import app.db.iptv.CastMember
import app.result.Error
import app.result.Result
import app.result.ResultSuccess
import com.renvalor.debridxtreamiptv.data.local.entity.CategoryEntity
import com.renvalor.debridxtreamiptv.data.local.entity.ChannelEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import com.renvalor.debridxtreamiptv.data.model.IptvCache
import com.renvalor.debridxtreamiptv.data.model.LiveCacheData
import com.renvalor.debridxtreamiptv.data.model.SeriesCacheData
import com.renvalor.debridxtreamiptv.data.model.SyncProgress
import com.renvalor.debridxtreamiptv.data.model.SyncState
import com.renvalor.debridxtreamiptv.data.model.SyncType
import com.renvalor.debridxtreamiptv.data.model.VodCacheData
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * The catalogue sync: live, VOD and series categories and lists are fetched in turn and written to
 * the database as one generation (rows of older generations are then removed), with progress in
 * [syncProgress]. A sync within six hours of the last one is skipped unless forced; the catalogue
 * is kept on disk too ([CacheHelper]), so that holds after a restart.
 */
class SeriesSync(private val repository: XtreamRepository) {
    // Before any sync: a finished background state, so no screen takes it for the first sync.
    private val _syncProgress = MutableStateFlow(SyncProgress(SyncType.BACKGROUND, SyncState.COMPLETED, 0, 0, 0, 0, ""))
    /**
     * Read-only view of the progress; this class writes it only through updateProgress and
     * onSyncFailure.
     */
    val syncProgress: StateFlow<SyncProgress> = _syncProgress.asStateFlow()
    /**
     * Serializes sync calls; a call that waits then repeats the freshness check against what the
     * earlier call stored.
     */
    private val mutex = Mutex()

    val prefs: SharedPreferences get() = repository.prefs

    /** The catalogue of the last sync in this process. */
    @Volatile
    var cache: IptvCache? = null

    suspend fun sync(type: SyncType, force: Boolean): Result<IptvCache> = mutex.withLock {
        val session = repository.sessionInfo
        // Zero when no sync has been recorded, which makes the last sync as old as possible.
        val last = prefs.getLong("last_sync_time", 0L)
        // After a restart the catalogue of the last sync comes from its file.
        val cached = cache ?: withContext(Dispatchers.IO) { repository.caches.cacheManager.getCache() }
        // A forced call or a missing catalogue always goes on to fetch; otherwise the stream count
        // from countOf and the last sync time are handed to SyncPolicy to decide.
        if (!force && cached != null && SyncPolicy.isCacheFresh(countOf(cached), last, System.currentTimeMillis())) {
            return ResultSuccess(cached)
        }
        // Checked after the freshness test, so a fresh catalogue is still returned without an API
        // service.
        if (session.apiService == null) {
            onSyncFailure(type, "API service not initialized")
            return Error(IllegalStateException("API service not initialized"))
        }
        try {
            // This one timestamp stamps every row written in this run; saveCache deletes rows
            // whose cachedAt is below it, which keeps exactly this run's rows.
            val generation = System.currentTimeMillis()
            updateProgress(SyncProgress(type, SyncState.RUNNING, 0, 0, 0, 0, "Loading live TV"))
            val live = fetchLive(session, generation)
            // The percent moves 0, 30, 60, 90, 100 as each stage starts, carrying the counts
            // fetched so far.
            updateProgress(SyncProgress(type, SyncState.RUNNING, 30, live.streams.size, 0, 0, "Loading movies"))
            val vod = fetchVod(session, generation)
            updateProgress(SyncProgress(type, SyncState.RUNNING, 60, live.streams.size, vod.streams.size, 0, "Loading series"))
            val series = fetchSeries(session, generation)
            // No categories in any type means a refused or failed fetch: the stored catalogue stays.
            if (live.categories.isEmpty() && vod.categories.isEmpty() && series.categories.isEmpty()) {
                onSyncFailure(type, "Could not load your content. Check your connection and try again.")
                return Error(IllegalStateException("Sync returned no categories (network/auth failure)"))
            }
            updateProgress(SyncProgress(type, SyncState.RUNNING, 90, live.streams.size, vod.streams.size, series.streams.size, "Finalizing cache"))
            val newCache = IptvCache(generation, live, vod, series, null)
            // Runs before the timestamp is stored, so if deleting or the disk write throws, the
            // catch reports an error and last_sync_time stays old, leaving the next call free to
            // sync again.
            saveCache(newCache, generation)
            prefs.edit().putLong("last_sync_time", System.currentTimeMillis()).putString("last_sync_type", type.name).apply()
            updateProgress(SyncProgress(type, SyncState.SUCCESS, 100, live.streams.size, vod.streams.size, series.streams.size, "Complete"))
            return ResultSuccess(newCache)
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("XtreamRepository", "Sync failed", e)
            onSyncFailure(type, e.message ?: e.javaClass.simpleName)
            return Error(e)
        }
    }

    /**
     * Total streams across the three types, e.g. 100 live, no VOD and 20 series give 120.
     */
    private fun countOf(cache: IptvCache) =
        (cache.live?.streams?.size ?: 0) + (cache.vod?.streams?.size ?: 0) + (cache.series?.streams?.size ?: 0)

    /**
     * An HTTP error and a missing body both become an empty list; e.g. a 401 on every categories
     * call yields no categories anywhere, which sync then treats as a failed run.
     */
    private fun <T> bodyOf(response: Response<List<T>>): List<T> =
        if (response.isSuccessful) response.body().orEmpty() else emptyList()

    private suspend fun fetchLive(session: XtreamSession, generation: Long): LiveCacheData {
        val api = session.apiService!!
        val categories = bodyOf(api.getLiveCategories(session.username, session.password))
        // Without categories the stream list is not requested at all, matching write, which stores
        // nothing for that type.
        val streams = if (categories.isEmpty()) emptyList() else bodyOf(api.getLiveStreams(session.username, session.password))
        // Streams without an id are left out of the rows but stay in the returned LiveCacheData,
        // so the cached catalogue can list more streams than the table holds.
        val rows = streams.filter { it.stream_id != null }.map {
            // The favourite flag is copied from favoritesCache as it stands at sync time.
            ChannelEntity(
                it.stream_id!!, it.name ?: "", it.category_id ?: "", it.stream_icon, it.epg_channel_id,
                it.added?.toLongOrNull() ?: 0L, repository.favoritesCache.isFavorite(it.stream_id!!), null,
                it.stream_type ?: "live", generation,
            )
        }
        write(categories, "live", generation) { conn -> CastMember(0).insert(conn, rows) }
        return LiveCacheData(categories, streams)
    }

    private suspend fun fetchVod(session: XtreamSession, generation: Long): VodCacheData {
        val api = session.apiService!!
        val categories = bodyOf(api.getVodCategories(session.username, session.password))
        val streams = if (categories.isEmpty()) emptyList() else bodyOf(api.getVodStreams(session.username, session.password))
        // category_ids falls back to a one-element list of category_id, or to an empty list when
        // that is null too.
        val rows = streams.filter { it.stream_id != null }.map {
            VodEntity(
                it.stream_id!!, it.name, it.stream_icon, it.rating, it.rating_5based, it.added, it.added?.toLongOrNull(),
                it.category_id, it.category_ids ?: listOfNotNull(it.category_id), it.container_extension, it.custom_sid,
                it.direct_source, it.releaseDate, it.duration, it.plot, it.cast, it.director, it.genre,
                it.youtube_trailer, it.cover, it.rating_imdb, it.num, generation,
            )
        }
        write(categories, "vod", generation) { conn -> CastMember(8).insert(conn, rows) }
        return VodCacheData(categories, streams)
    }

    private suspend fun fetchSeries(session: XtreamSession, generation: Long): SeriesCacheData {
        val api = session.apiService!!
        val categories = bodyOf(api.getSeriesCategories(session.username, session.password))
        val list = if (categories.isEmpty()) emptyList() else bodyOf(api.getSeries(session.username, session.password))
        // Series are keyed by series_id; entries without one are skipped for the table only, as in
        // fetchLive.
        val rows = list.filter { it.series_id != null }.map {
            SeriesEntity(
                it.series_id!!, it.name, it.cover, it.plot, it.cast, it.director, it.genre, it.releaseDate, it.rating,
                it.rating_5based, it.category_id, it.category_ids ?: listOfNotNull(it.category_id),
                it.backdrop_path ?: emptyList(), it.youtube_trailer, it.num, generation,
            )
        }
        write(categories, "series", generation) { conn -> CastMember(7).insert(conn, rows) }
        return SeriesCacheData(categories, list)
    }

    /** Categories and rows of one type in one transaction; an empty fetch writes nothing. */
    private suspend fun write(
        categories: List<XtreamCategory>,
        type: String,
        generation: Long,
        rows: (androidx.sqlite.SQLiteConnection) -> Unit,
    ) {
        // This early return pairs with the filter in saveCache: a type with no categories gets no
        // new rows and no deletion.
        if (categories.isEmpty()) return
        androidx.room.util.performSuspending(repository.databaseHolder.database, false, true) { conn ->
            CastMember(1).insert(conn, categories.map { CategoryEntity(it.category_id, it.category_name, type, generation) })
            rows(conn)
        }
    }

    /** Rows of older generations go once every type of this sync is stored. */
    private suspend fun saveCache(newCache: IptvCache, generation: Long) {
        // All deletions share one transaction, so either every listed type's old generation goes
        // or none does.
        androidx.room.util.performSuspending(repository.databaseHolder.database, false, true) { conn ->
            val stored = listOf(
                Triple("live", "channels", newCache.live?.categories),
                Triple("vod", "vod_v2", newCache.vod?.categories),
                Triple("series", "series_v2", newCache.series?.categories),
            ).filter { it.third?.isNotEmpty() == true }
            // Types whose categories came back empty were filtered out above, so their earlier
            // rows survive.
            for ((type, table, _) in stored) {
                conn.prepare("DELETE FROM categories WHERE type = ? AND cachedAt < ?").use { st ->
                    st.bindText(1, type)
                    st.bindLong(2, generation)
                    st.step()
                }
                // The table name is interpolated from the fixed list above, not from fetched data.
                conn.prepare("DELETE FROM $table WHERE cachedAt < ?").use { st ->
                    st.bindLong(1, generation)
                    st.step()
                }
            }
        }
        // Set in memory before the disk write; if writeCache throws, the held catalogue is already
        // the new one while sync reports an error.
        cache = newCache
        withContext(Dispatchers.IO) { repository.caches.cacheHelper.writeCache(newCache) }
    }

    /**
     * Each call replaces the whole value, so observers only ever see complete SyncProgress states.
     */
    fun updateProgress(progress: SyncProgress) {
        _syncProgress.value = progress
    }

    private fun onSyncFailure(type: SyncType, message: String) {
        // Keeps the percent, counts and stage of the last published state and adds the message, so
        // observers see where the run stopped.
        val last = _syncProgress.value
        updateProgress(SyncProgress(type, SyncState.ERROR, last.percent, last.liveCount, last.vodCount, last.seriesCount, last.stage, message))
    }
}
