/*
 * Runs one database step, chosen by caseIndex, on the connection passed in as p0. Each case casts
 * the two captures to the fixed types it expects, so a capture of the wrong type throws
 * ClassCastException before anything is written or read. The insert cases hand the connection and
 * the second capture to a store's insert adapter and return Unit. Case 13 and the else branch
 * instead prepare the raw query, bind its arguments, step through every row, and return the mapped
 * rows as an ArrayList.
 */
package app.db.iptv

import androidx.room.RoomRawQuery
import androidx.sqlite.SQLiteConnection
import app.data.query.EpisodeDao
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity

/**
 * The data roles of app.dispatch2.SwitchDispatch, moved here as written, each run on an open
 * connection: the stores' inserts (7 categories, 8 live channels, 9 VOD, 10 a favourite, 12
 * series, 14 series v2 episodes, 16 a watched state) and the rows of one page of the VOD/series
 * paging source ([StreamFlowCollector]): 13 series through [SeriesQueries], any other case VOD
 * through [VodStore].
 */
class SwitchDispatch(val caseIndex: Int, val firstCapture: Any?, val secondCapture: Any?) : (Any?) -> Any? {
    override operator fun invoke(p0: Any?): Any? {
        // Callers must pair each caseIndex with matching captures, because nothing here checks the
        // pairing except the casts.
        return when (caseIndex) {
            7 -> {
                // These bare casts only narrow the captures so the next call can reach their
                // members; the local names in each case all hold the connection.
                this.firstCapture as EpisodeStore
                this.secondCapture as ArrayList<Any?>
                val list = p0 as SQLiteConnection
                this.firstCapture.queries.insert(list, this.secondCapture)
                Unit
            }
            8 -> {
                this.firstCapture as SeriesStore
                this.secondCapture as List<Any?>
                val item = p0 as SQLiteConnection
                this.firstCapture.queries.insert(item, this.secondCapture)
                Unit
            }
            9 -> {
                this.firstCapture as VodStore
                this.secondCapture as List<Any?>
                val map = p0 as SQLiteConnection
                this.firstCapture.queries.insert(map, this.secondCapture)
                Unit
            }
            10 -> {
                this.firstCapture as FavoriteStoreImpl
                this.secondCapture as FavoriteEntity
                val seriesEntity = p0 as SQLiteConnection
                this.firstCapture.queries.insert(seriesEntity, this.secondCapture)
                Unit
            }
            12 -> {
                this.firstCapture as SeriesQueries
                this.secondCapture as ArrayList<Any?>
                val episodeEntity = p0 as SQLiteConnection
                this.firstCapture.seriesCache.insert(episodeEntity, this.secondCapture)
                Unit
            }
            13 -> {
                val query = this.firstCapture as RoomRawQuery
                val mapper = this.secondCapture as SeriesQueries
                val data = p0 as SQLiteConnection
                val params = query.sql
                val cursor = data.prepare(params)
                // The query's own binding function fills the placeholders before the first step; a
                // query with no arguments binds nothing.
                query.getBindingFunction().invoke(cursor)
                val out = ArrayList<Any?>()
                // The finally block closes the statement even when reading a row throws, so a
                // failed page does not leak the prepared statement.
                try {
                    while (cursor.step()) {
                        // Each successful step is one row, built by the series mapper from the
                        // cursor's current columns.
                        out.add(SeriesQueries.ReadSeriesEntityFromCursor(mapper, cursor))
                    }
                } finally { cursor.close() }
                out
            }
            14 -> {
                this.firstCapture as EpisodeDao
                this.secondCapture as List<Any?>
                val db = p0 as SQLiteConnection
                this.firstCapture.episodeAdapter.insert(db, this.secondCapture)
                Unit
            }
            16 -> {
                this.firstCapture as WatchedStateStore
                this.secondCapture as WatchedStateEntity
                val seriesEntity = p0 as SQLiteConnection
                this.firstCapture.queries.insert(seriesEntity, this.secondCapture)
                Unit
            }
            else -> {
                // Every index not listed above lands here, not only the VOD page read, so an
                // unexpected index with other captures fails at these casts.
                this.firstCapture as RoomRawQuery
                this.secondCapture as VodStore
                val episodeEntity = p0 as SQLiteConnection
                val params_ = this.firstCapture.sql
                val cursor_ = episodeEntity.prepare(params_)
                this.firstCapture.getBindingFunction().invoke(cursor_)
                val results = ArrayList<Any?>()
                try {
                    while (cursor_.step()) {
                        // Rows keep the order the query's SQL gives them.
                        results.add(VodStore.readVodEntity(this.secondCapture, cursor_))
                    }
                } finally { cursor_.close() }
                results
            }
        }
    }
}
