package app.data.query

import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import app.cache3.EpisodeEntity2
import sqlquery.ChannelConfig
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * A paging source over the episodes_v2_core rows of [query] (room-paging's LimitOffsetPagingSource is
 * not served here): pages by LIMIT/OFFSET, counts the rows for placeholders, and invalidates itself
 * when one of [tables] changes so the list follows the database. [kind] 1 reads one season, 0 a
 * whole series.
 */
class ObservedQuery(
    val query: ChannelConfig,
    val dao: EpisodeDao,
    val db: RoomDatabase,
    val tables: Array<String>,
    val kind: Int,
) : PagingSource<Int, EpisodeEntity2>() {
    private val observer = object : InvalidationTracker.Observer(tables) {
        override fun onInvalidated(tables: Set<String>) = invalidate()
    }

    private val registered = AtomicBoolean(false)

    override fun getRefreshKey(state: PagingState<Int, EpisodeEntity2>): Int? =
        state.anchorPosition?.let { maxOf(0, it - state.config.initialLoadSize / 2) }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, EpisodeEntity2> {
        // The observer is added off the main thread on the first load, as room-paging does.
        if (registered.compareAndSet(false, true)) withContext(Dispatchers.IO) {
            db.invalidationTracker.addWeakObserver(observer)
            registerInvalidatedCallback { db.invalidationTracker.removeObserver(observer) }
        }
        val key = params.key ?: 0
        val offset = if (params is LoadParams.Prepend<Int>) maxOf(0, key - params.loadSize) else key
        val limit = if (params is LoadParams.Prepend<Int>) minOf(key, params.loadSize) else params.loadSize
        val (count, rows) = performSuspending(db, true, false) { c ->
            val total = c.prepare("SELECT COUNT(*) FROM (${query.sql})").use { s ->
                query.bind(s)
                if (s.step()) s.getLong(0).toInt() else 0
            }
            total to c.prepare("SELECT * FROM (${query.sql}) LIMIT $limit OFFSET $offset").use { s ->
                query.bind(s)
                val list = ArrayList<EpisodeEntity2>()
                while (s.step()) list.add(EpisodeDao.read(s))
                list
            }
        }
        val next = (offset + rows.size).takeIf { rows.isNotEmpty() && it < count }
        return LoadResult.Page(rows, if (offset > 0) offset else null, next,
            itemsBefore = offset, itemsAfter = maxOf(0, count - offset - rows.size))
    }

    override val jumpingSupported: Boolean get() = true
}
