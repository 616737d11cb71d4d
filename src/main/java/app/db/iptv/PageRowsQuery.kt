package app.db.iptv

import androidx.room.RoomRawQuery
import androidx.sqlite.SQLiteConnection

/**
 * The rows of one page of the VOD/series paging source ([StreamFlowCollector]), read on an open
 * connection: case 13 series through [SeriesQueries], any other case VOD through [VodStore]
 * (app.dispatch2.SwitchDispatch's cases 13 and 15, moved here as written).
 */
class PageRowsQuery(val caseIndex: Int, val firstCapture: Any?, val secondCapture: Any?) : (Any?) -> Any? {
    override operator fun invoke(p0: Any?): Any? {
        return when (caseIndex) {
            13 -> {
                val query = this.firstCapture as RoomRawQuery
                val mapper = this.secondCapture as SeriesQueries
                val data = p0 as SQLiteConnection
                val params = query.sql
                val cursor = data.prepare(params)
                // The query arguments must be bound before the first step.
                query.getBindingFunction().invoke(cursor)
                val out = ArrayList<Any?>()
                try {
                    while (cursor.step()) {
                        out.add(SeriesQueries.ReadSeriesEntityFromCursor(mapper, cursor))
                    }
                } finally { cursor.close() }
                out
            }
            else -> {
                this.firstCapture as RoomRawQuery
                this.secondCapture as VodStore
                val episodeEntity = p0 as SQLiteConnection
                val params_ = this.firstCapture.sql
                val cursor_ = episodeEntity.prepare(params_)
                this.firstCapture.getBindingFunction().invoke(cursor_)
                val results = ArrayList<Any?>()
                try {
                    while (cursor_.step()) {
                        results.add(VodStore.readVodEntity(this.secondCapture, cursor_))
                    }
                } finally { cursor_.close() }
                results
            }
        }
    }
}
