/*
 * Reads up to limit search-history rows from an open SQLite connection, newest timestamp first,
 * binding the limit as a parameter and closing the statement once reading ends.
 */
package app.flow2

import androidx.sqlite.SQLiteConnection
import com.renvalor.debridxtreamiptv.data.local.entity.SearchHistoryEntity

/** The search history, newest first ([limit] rows). */
class SearchHistoryQuery(private val limit: Int) : (SQLiteConnection) -> List<SearchHistoryEntity> {
    override fun invoke(connection: SQLiteConnection): List<SearchHistoryEntity> =
        connection.prepare("SELECT query, timestamp FROM search_history ORDER BY timestamp DESC LIMIT ?").use { st ->
            st.bindLong(1, limit.toLong())
            val rows = ArrayList<SearchHistoryEntity>()
            // Each step moves to the next row; column 0 is the query text and column 1 the
            // timestamp, following the SELECT order.
            while (st.step()) rows.add(SearchHistoryEntity(st.getText(0), st.getLong(1)))
            rows
        }
}
