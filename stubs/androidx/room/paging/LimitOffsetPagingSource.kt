// Stand-in for androidx.room.paging.LimitOffsetPagingSource (room-paging is not served here): pages the rows of
// a Room query by LIMIT and OFFSET over the real Room and paging libraries, counting the rows first, and
// invalidates itself when one of its tables changes. Only what the app calls: the constructor and convertRows.
package androidx.room.paging

import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.util.performSuspending
import java.util.concurrent.atomic.AtomicBoolean

abstract class LimitOffsetPagingSource<Value : Any>(
    val sourceQuery: RoomRawQuery,
    val db: RoomDatabase,
    vararg tables: String,
) : PagingSource<Int, Value>() {
    private val observer = object : InvalidationTracker.Observer(arrayOf(*tables)) {
        override fun onInvalidated(tables: Set<String>) = invalidate()
    }
    private val observing = AtomicBoolean(false)

    /** The source query's own arguments come first; LIMIT and OFFSET are bound after them. */
    private val argumentCount = sourceQuery.sql.replace(Regex("'[^']*'"), "").count { it == '?' }

    init {
        registerInvalidatedCallback { db.invalidationTracker.removeObserver(observer) }
    }

    override val jumpingSupported: Boolean get() = true

    /** The page's rows, read with [limitOffsetQuery]. */
    protected abstract suspend fun convertRows(limitOffsetQuery: RoomRawQuery): List<Value>

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Value> {
        if (observing.compareAndSet(false, true)) db.invalidationTracker.addObserver(observer)
        val countQuery = RoomRawQuery("SELECT COUNT(*) FROM ( ${sourceQuery.sql} )", sourceQuery.getBindingFunction())
        val itemCount = performSuspending(db, true, false) { connection ->
            connection.prepare(countQuery.sql).use { st ->
                countQuery.getBindingFunction().invoke(st)
                if (st.step()) st.getLong(0).toInt() else 0
            }
        }
        val key = params.key ?: 0
        val offset = when (params) {
            is LoadParams.Prepend -> maxOf(0, key - params.loadSize)
            is LoadParams.Append -> key
            is LoadParams.Refresh -> if (key >= itemCount) maxOf(0, itemCount - params.loadSize) else key
        }
        val limit = if (params is LoadParams.Prepend) minOf(key, params.loadSize) else params.loadSize
        val pageQuery = RoomRawQuery("SELECT * FROM ( ${sourceQuery.sql} ) LIMIT ? OFFSET ?") { st ->
            sourceQuery.getBindingFunction().invoke(st)
            st.bindLong(argumentCount + 1, limit.toLong())
            st.bindLong(argumentCount + 2, offset.toLong())
        }
        val rows = convertRows(pageQuery)
        if (invalid) return LoadResult.Invalid()
        val end = offset + rows.size
        return LoadResult.Page(
            rows,
            if (offset <= 0 || rows.isEmpty()) null else offset,
            if (rows.isEmpty() || end >= itemCount) null else end,
            offset,
            maxOf(0, itemCount - end),
        )
    }

    override fun getRefreshKey(state: PagingState<Int, Value>): Int? =
        state.anchorPosition?.let { maxOf(0, it - state.config.initialLoadSize / 2) }
}
