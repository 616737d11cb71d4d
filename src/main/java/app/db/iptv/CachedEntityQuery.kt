/*
 * Runs one of several prepared SQLite statements on a connection, chosen by an integer code, and
 * returns the mapped rows or the write result as Any?. Each instance holds a text argument and a
 * long value. invoke() binds both to the chosen statement, reads the columns by name and builds
 * entity objects. A finally block closes the statement, so it is released even when binding,
 * stepping or reading throws. Codes 0 to 4 read categories, channels and EPG rows. Code 5 and any
 * other code update workspec columns. Callers must cast the result to the shape the chosen code
 * yields.
 */
package app.db.iptv

import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.sqlite.SQLiteConnection
import com.renvalor.debridxtreamiptv.data.local.entity.CategoryEntity
import com.renvalor.debridxtreamiptv.data.local.entity.ChannelEntity
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity

/**
 * Implements Function1 so an instance can be passed wherever a one-argument function over the
 * connection is expected. The argument must be a SQLiteConnection; a null or any other type fails
 * the cast in invoke() and throws.
 */
class CachedEntityQuery : Function1<Any?, Any?> {
    // Selects which statement invoke() runs
    private val queryType: Int
    /**
     * Bound as text: the category type for code 0, the category id for 1, the search text for 2,
     * the channel id for 3 and 4, and the workspec id for 5 and all other codes.
     */
    private val argument: String
    /**
     * Bound as a long: a lower bound on cachedAt for 0 and 1, a time that stop must exceed for 2,
     * a start cutoff for 3, the instant being looked up for 4, and the value written for 5 and all
     * other codes.
     */
    private val cachedAfter: Long

    constructor(cachedAfter: Long, argument: String, queryType: Int) {
        this.queryType = queryType
        this.cachedAfter = cachedAfter
        this.argument = argument
    }

    /**
     * Sets the same three fields as the other constructor; only the order of the first two
     * parameters differs, so callers can pass either order.
     */
    constructor(argument: String, cachedAfter: Long, queryType: Int) {
        this.queryType = queryType
        this.argument = argument
        this.cachedAfter = cachedAfter
    }

    override fun invoke(connection: Any?): Any? {
        val conn = connection as SQLiteConnection
        // The result shape depends on queryType: 0 to 2 give an ArrayList that may be empty, 3 and
        // 4 give an EpgEntity or null, 5 gives an Int, and any other code gives Unit.
        return when (queryType) {
            0 -> {
                // cachedAt must be strictly greater than cachedAfter. With cachedAfter 500, a row
                // cached at 500 is left out and a row cached at 501 is kept.
                val statement = conn.prepare("SELECT * FROM categories WHERE type = ? AND cachedAt > ?")
                try {
                    statement.bindText(1, argument)
                    statement.bindLong(2, cachedAfter)
                    // Column indices are looked up once, before stepping. getColumnIndexOrThrow
                    // throws if the result lacks a named column, so a schema mismatch fails here
                    // instead of producing a wrong read.
                    val idxCategoryId = getColumnIndexOrThrow(statement, "categoryId")
                    val idxCategoryName = getColumnIndexOrThrow(statement, "categoryName")
                    val idxType = getColumnIndexOrThrow(statement, "type")
                    val idxCachedAt = getColumnIndexOrThrow(statement, "cachedAt")
                    val destination = ArrayList<CategoryEntity?>()
                    while (statement.step()) {
                        val categoryId = statement.getText(idxCategoryId)
                        val categoryName = statement.getText(idxCategoryName)
                        val type = statement.getText(idxType)
                        val cachedAt = statement.getLong(idxCachedAt)
                        destination.add(CategoryEntity(categoryId, categoryName, type, cachedAt))
                    }
                    destination
                } finally {
                    statement.close()
                }
            }
            1 -> {
                // Uses the same strict cachedAt cutoff as code 0, but filters channels by category
                // id instead of category type.
                val statement = conn.prepare("SELECT * FROM channels WHERE categoryId = ? AND cachedAt > ?")
                try {
                    statement.bindText(1, argument)
                    statement.bindLong(2, cachedAfter)
                    val idxStreamId = getColumnIndexOrThrow(statement, "streamId")
                    val idxName = getColumnIndexOrThrow(statement, "name")
                    val idxCategoryId = getColumnIndexOrThrow(statement, "categoryId")
                    val idxStreamIcon = getColumnIndexOrThrow(statement, "streamIcon")
                    val idxEpgChannelId = getColumnIndexOrThrow(statement, "epgChannelId")
                    val idxAdded = getColumnIndexOrThrow(statement, "added")
                    val idxIsFavorite = getColumnIndexOrThrow(statement, "isFavorite")
                    val idxLastWatched = getColumnIndexOrThrow(statement, "lastWatched")
                    val idxStreamType = getColumnIndexOrThrow(statement, "streamType")
                    val idxCachedAt = getColumnIndexOrThrow(statement, "cachedAt")
                    val destination = ArrayList<ChannelEntity?>()
                    while (statement.step()) {
                        val streamId = statement.getText(idxStreamId)
                        val name = statement.getText(idxName)
                        val categoryId = statement.getText(idxCategoryId)
                        // Nullable columns are checked with isNull before reading. All other
                        // columns are read directly and are expected to be non-null.
                        val streamIcon = if (statement.isNull(idxStreamIcon)) null else statement.getText(idxStreamIcon)
                        val epgChannelId = if (statement.isNull(idxEpgChannelId)) null else statement.getText(idxEpgChannelId)
                        val added = statement.getLong(idxAdded)
                        // The flag is stored as an integer and any nonzero value reads as true, so
                        // 1 gives true and 0 gives false.
                        val isFavorite = statement.getLong(idxIsFavorite).toInt() != 0
                        val lastWatched = if (statement.isNull(idxLastWatched)) null else statement.getLong(idxLastWatched)
                        val streamType = statement.getText(idxStreamType)
                        val cachedAt = statement.getLong(idxCachedAt)
                        destination.add(ChannelEntity(streamId, name, categoryId, streamIcon, epgChannelId, added, isFavorite, lastWatched, streamType, cachedAt))
                    }
                    destination
                } finally {
                    statement.close()
                }
            }
            2 -> {
                // The search text is wrapped in % wildcards, so it matches anywhere in the title
                // or description. Any % or _ inside the argument also act as wildcards. Rows where
                // both fields are NULL never match. Only programmes whose stop lies after
                // cachedAfter are returned, earliest start first, with at most 50 rows.
                val statement = conn.prepare("\n        SELECT * FROM epg \n        WHERE (title LIKE '%' || ? || '%' OR description LIKE '%' || ? || '%')\n        AND stop > ?\n        ORDER BY start ASC\n        LIMIT 50\n    ")
                try {
                    // The same argument is bound twice because it fills both LIKE placeholders.
                    statement.bindText(1, argument)
                    statement.bindText(2, argument)
                    statement.bindLong(3, cachedAfter)
                    val idxId = getColumnIndexOrThrow(statement, "id")
                    val idxChannelId = getColumnIndexOrThrow(statement, "channelId")
                    val idxStart = getColumnIndexOrThrow(statement, "start")
                    val idxStop = getColumnIndexOrThrow(statement, "stop")
                    val idxTitle = getColumnIndexOrThrow(statement, "title")
                    val idxDescription = getColumnIndexOrThrow(statement, "description")
                    val idxCategory = getColumnIndexOrThrow(statement, "category")
                    val idxCachedAt = getColumnIndexOrThrow(statement, "cachedAt")
                    val destination = ArrayList<EpgEntity?>()
                    while (statement.step()) {
                        val id = statement.getLong(idxId)
                        val channelId = statement.getText(idxChannelId)
                        val start = statement.getLong(idxStart)
                        val stop = statement.getLong(idxStop)
                        val title = if (statement.isNull(idxTitle)) null else statement.getText(idxTitle)
                        val description = if (statement.isNull(idxDescription)) null else statement.getText(idxDescription)
                        val category = if (statement.isNull(idxCategory)) null else statement.getText(idxCategory)
                        val cachedAt = statement.getLong(idxCachedAt)
                        destination.add(EpgEntity(id, channelId, start, stop, title, description, category, cachedAt))
                    }
                    destination
                } finally {
                    statement.close()
                }
            }
            3 -> {
                // Finds the next programme on the channel that starts strictly after cachedAfter.
                // Sorting by ascending start with LIMIT 1 picks the earliest such programme.
                val statement = conn.prepare("\n        SELECT * FROM epg \n        WHERE channelId = ? \n        AND start > ? \n        ORDER BY start ASC \n        LIMIT 1\n    ")
                try {
                    statement.bindText(1, argument)
                    statement.bindLong(2, cachedAfter)
                    val idxId = getColumnIndexOrThrow(statement, "id")
                    val idxChannelId = getColumnIndexOrThrow(statement, "channelId")
                    val idxStart = getColumnIndexOrThrow(statement, "start")
                    val idxStop = getColumnIndexOrThrow(statement, "stop")
                    val idxTitle = getColumnIndexOrThrow(statement, "title")
                    val idxDescription = getColumnIndexOrThrow(statement, "description")
                    val idxCategory = getColumnIndexOrThrow(statement, "category")
                    val idxCachedAt = getColumnIndexOrThrow(statement, "cachedAt")
                    val destination: EpgEntity?
                    if (statement.step()) {
                        val id = statement.getLong(idxId)
                        val channelId = statement.getText(idxChannelId)
                        val start = statement.getLong(idxStart)
                        val stop = statement.getLong(idxStop)
                        val title = if (statement.isNull(idxTitle)) null else statement.getText(idxTitle)
                        val description = if (statement.isNull(idxDescription)) null else statement.getText(idxDescription)
                        val category = if (statement.isNull(idxCategory)) null else statement.getText(idxCategory)
                        val cachedAt = statement.getLong(idxCachedAt)
                        destination = EpgEntity(id, channelId, start, stop, title, description, category, cachedAt)
                    } else {
                        destination = null
                    }
                    destination
                } finally {
                    statement.close()
                }
            }
            4 -> {
                // Finds the programme airing at the instant cachedAfter, where start <= t < stop.
                // If programmes overlap, the latest start wins: at t = 1000, rows (900, 1100) and
                // (950, 1050) both match, and the row starting at 950 is returned.
                val statement = conn.prepare("\n        SELECT * FROM epg \n        WHERE channelId = ? \n        AND start <= ? \n        AND stop > ? \n        ORDER BY start DESC \n        LIMIT 1\n    ")
                try {
                    statement.bindText(1, argument)
                    // The same instant fills both time bounds.
                    statement.bindLong(2, cachedAfter)
                    statement.bindLong(3, cachedAfter)
                    val idxId = getColumnIndexOrThrow(statement, "id")
                    val idxChannelId = getColumnIndexOrThrow(statement, "channelId")
                    val idxStart = getColumnIndexOrThrow(statement, "start")
                    val idxStop = getColumnIndexOrThrow(statement, "stop")
                    val idxTitle = getColumnIndexOrThrow(statement, "title")
                    val idxDescription = getColumnIndexOrThrow(statement, "description")
                    val idxCategory = getColumnIndexOrThrow(statement, "category")
                    val idxCachedAt = getColumnIndexOrThrow(statement, "cachedAt")
                    val destination: EpgEntity?
                    if (statement.step()) {
                        val id = statement.getLong(idxId)
                        val channelId = statement.getText(idxChannelId)
                        val start = statement.getLong(idxStart)
                        val stop = statement.getLong(idxStop)
                        val title = if (statement.isNull(idxTitle)) null else statement.getText(idxTitle)
                        val description = if (statement.isNull(idxDescription)) null else statement.getText(idxDescription)
                        val category = if (statement.isNull(idxCategory)) null else statement.getText(idxCategory)
                        val cachedAt = statement.getLong(idxCachedAt)
                        destination = EpgEntity(id, channelId, start, stop, title, description, category, cachedAt)
                    } else {
                        destination = null
                    }
                    destination
                } finally {
                    statement.close()
                }
            }
            5 -> {
                // On this write path, cachedAfter is the timestamp stored and argument is the row
                // id matched.
                val statement = conn.prepare("UPDATE workspec SET schedule_requested_at=? WHERE id=?")
                try {
                    statement.bindLong(1, cachedAfter)
                    statement.bindText(2, argument)
                    statement.step()
                    // Returns the number of rows changed by this update, so 0 means no workspec
                    // row had that id.
                    getTotalChangedRows(conn)
                } finally {
                    statement.close()
                }
            }
            else -> {
                // Reached for queryType 6 and for any other value outside 0 to 5, including
                // negatives. Unlike code 5, it returns Unit and reports no row count.
                val statement = conn.prepare("UPDATE workspec SET last_enqueue_time=? WHERE id=?")
                try {
                    statement.bindLong(1, cachedAfter)
                    statement.bindText(2, argument)
                    statement.step()
                    Unit
                } finally {
                    statement.close()
                }
            }
        }
    }
}
