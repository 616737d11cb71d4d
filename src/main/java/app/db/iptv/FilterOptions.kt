/*
 * Reads every favourite row, newest first, into FavoriteEntity objects, and is run as a function
 * of the open connection.
 */
package app.db.iptv

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity

/**
 * Every favourite, newest first ([FavoriteStoreImpl.getAll], kind 14). The other favourites and
 * watched-state statements are app.dispatch2.CacheQuery's and QueryDispatcher's.
 */
class FilterOptions(private val argument: String, private val kind: Int) : (SQLiteConnection) -> Any? {

    /**
     * Builds the entities column by column by name, and closes the statement in finally even when
     * a read throws.
     */
    override fun invoke(connection: SQLiteConnection): Any? {
        val s = connection.prepare("SELECT * FROM favorites ORDER BY addedAt DESC")
        try {
            val rows = ArrayList<FavoriteEntity>()
            while (s.step()) {
                // iconUrl is the one nullable column, so it alone is checked for SQL NULL.
                val icon = getColumnIndexOrThrow(s, "iconUrl")
                // All other columns are NOT NULL in the favorites schema and are read directly.
                rows.add(
                    FavoriteEntity(
                        id = s.getLong(getColumnIndexOrThrow(s, "id")).toInt(),
                        streamId = s.getText(getColumnIndexOrThrow(s, "streamId")),
                        type = s.getText(getColumnIndexOrThrow(s, "type")),
                        name = s.getText(getColumnIndexOrThrow(s, "name")),
                        iconUrl = if (s.isNull(icon)) null else s.getText(icon),
                        addedAt = s.getLong(getColumnIndexOrThrow(s, "addedAt")),
                        source = s.getText(getColumnIndexOrThrow(s, "source")),
                    ),
                )
            }
            // With no favourites the result is an empty list, not null.
            return rows
        } finally {
            s.close()
        }
    }
}
