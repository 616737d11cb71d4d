/*
 * Routes one untyped argument through a branch chosen by indexOrSlot, so a single function type
 * can serve many call sites. Branches 0 to 5 take an open SQLiteConnection and run a fixed query
 * on vod_v2 or watched_state, returning counts, id lists, entities or Unit; each prepares, steps
 * and closes its own statement. The other branches map one value: a byte to hex text, an EpgEntity
 * through toTimeKey or toTitleKey, a genre or category to a label or id, a callback or row click
 * to Unit, or a map entry to text. Any slot with no branch of its own returns whether the argument
 * is null.
 */
package app.db.iptv

import androidx.sqlite.SQLiteConnection
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbGenre
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import com.renvalor.debridxtreamiptv.data.local.entity.toTimeKey
import com.renvalor.debridxtreamiptv.data.local.entity.toTitleKey
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import app.filter.SourceFilter
import app.ui2.StremioTop10Row

/**
 * Shared single-argument function; [indexOrSlot] selects which query or mapping runs.
 */
class QueryDispatcher(
    val indexOrSlot: Int,
) : (Any?) -> Any? {

    /**
     * Each branch casts it1 to the type it needs, so passing another type throws
     * ClassCastException. Every branch returns Any?, so the caller must cast the result back.
     * Query branches close their statement in finally, so it is closed even when stepping or
     * reading throws.
     */
    override fun invoke(it1: Any?): Any? {
        return when (indexOrSlot) {
            0 -> {
                val connection = it1 as SQLiteConnection
                // The WHERE leaves out rows with a null categoryId, so no CategoryMovieCount gets
                // a null id. Three rows in "7" and one in "9" give ("7", 3) and ("9", 1), and an
                // empty table gives an empty list.
                val stmt1 = connection.prepare("SELECT categoryId AS categoryId, COUNT(*) AS count FROM vod_v2 WHERE categoryId IS NOT NULL GROUP BY categoryId")
                try {
                    val list = ArrayList<CategoryMovieCount>()
                    while (stmt1.step()) {
                        // COUNT(*) comes back as a 64-bit value and is narrowed to Int here.
                        list.add(CategoryMovieCount(stmt1.getText(0), stmt1.getLong(1).toInt()))
                    }
                    list
                } finally {
                    stmt1.close()
                }
            }
            1 -> {
                val connection = it1 as SQLiteConnection
                // Removes every vod_v2 row; one step runs the whole statement, and the branch
                // returns Unit.
                val stmt1 = connection.prepare("DELETE FROM vod_v2")
                try {
                    stmt1.step()
                } finally {
                    stmt1.close()
                }
                Unit
            }
            2 -> {
                val connection = it1 as SQLiteConnection
                // DISTINCT counts a repeated streamId once, so ids 5, 5 and 8 give 2. An aggregate
                // yields one row, and the 0 fallback only covers a step that finds none.
                val stmt1 = connection.prepare("SELECT COUNT(DISTINCT streamId) FROM vod_v2")
                try {
                    if (stmt1.step()) stmt1.getLong(0).toInt() else 0
                } finally {
                    stmt1.close()
                }
            }
            3 -> {
                val connection = it1 as SQLiteConnection
                // Returns identity keys of episodes marked watched; rows with is_watched 0 are
                // left out whatever their progress.
                val stmt1 = connection.prepare("SELECT identity_key FROM watched_state WHERE content_type = 'EPISODE' AND is_watched = 1")
                try {
                    val list = ArrayList<String>()
                    while (stmt1.step()) {
                        list.add(stmt1.getText(0))
                    }
                    list
                } finally {
                    stmt1.close()
                }
            }
            4 -> {
                val connection = it1 as SQLiteConnection
                // Same as slot 3, but for movies.
                val stmt1 = connection.prepare("SELECT identity_key FROM watched_state WHERE content_type = 'MOVIE' AND is_watched = 1")
                try {
                    val list = ArrayList<String>()
                    while (stmt1.step()) {
                        list.add(stmt1.getText(0))
                    }
                    list
                } finally {
                    stmt1.close()
                }
            }
            5 -> {
                val connection = it1 as SQLiteConnection
                // Selects xtream movies that are begun but not marked watched: some progress is
                // saved and a stream id is present.
                val stmt1 = connection.prepare(
                    """
        SELECT * FROM watched_state
        WHERE content_type = 'MOVIE'
            AND source = 'xtream'
            AND is_watched = 0
            AND progress_ms > 0
            AND iptv_stream_id IS NOT NULL
        """
                )
                try {
                    // Columns are found by name, so the mapping doesn't depend on the table's
                    // column order; any missing column throws before a row is read.
                    val idx_identity_key = androidx.room.util.getColumnIndexOrThrow(stmt1, "identity_key")
                    val idx_content_type = androidx.room.util.getColumnIndexOrThrow(stmt1, "content_type")
                    val idx_source = androidx.room.util.getColumnIndexOrThrow(stmt1, "source")
                    val idx_is_watched = androidx.room.util.getColumnIndexOrThrow(stmt1, "is_watched")
                    val idx_progress_ms = androidx.room.util.getColumnIndexOrThrow(stmt1, "progress_ms")
                    val idx_duration_ms = androidx.room.util.getColumnIndexOrThrow(stmt1, "duration_ms")
                    val idx_watched_at = androidx.room.util.getColumnIndexOrThrow(stmt1, "watched_at")
                    val idx_updated_at = androidx.room.util.getColumnIndexOrThrow(stmt1, "updated_at")
                    val idx_manual_state = androidx.room.util.getColumnIndexOrThrow(stmt1, "manual_state")
                    val idx_manual_updated_at = androidx.room.util.getColumnIndexOrThrow(stmt1, "manual_updated_at")
                    val idx_title = androidx.room.util.getColumnIndexOrThrow(stmt1, "title")
                    val idx_year = androidx.room.util.getColumnIndexOrThrow(stmt1, "year")
                    val idx_tmdb_id = androidx.room.util.getColumnIndexOrThrow(stmt1, "tmdb_id")
                    val idx_imdb_id = androidx.room.util.getColumnIndexOrThrow(stmt1, "imdb_id")
                    val idx_iptv_stream_id = androidx.room.util.getColumnIndexOrThrow(stmt1, "iptv_stream_id")
                    val idx_series_id = androidx.room.util.getColumnIndexOrThrow(stmt1, "series_id")
                    val idx_season_number = androidx.room.util.getColumnIndexOrThrow(stmt1, "season_number")
                    val idx_episode_number = androidx.room.util.getColumnIndexOrThrow(stmt1, "episode_number")
                    val idx_episode_id = androidx.room.util.getColumnIndexOrThrow(stmt1, "episode_id")
                    val list = ArrayList<WatchedStateEntity>()
                    while (stmt1.step()) {
                        // Arguments follow the WatchedStateEntity constructor order. is_watched
                        // becomes true for any nonzero value, and only the columns mapped to
                        // nullable fields are checked with isNull first.
                        list.add(WatchedStateEntity(
        stmt1.getText(idx_identity_key),
        stmt1.getText(idx_content_type),
        stmt1.getText(idx_source),
        stmt1.getLong(idx_is_watched).toInt() != 0,
        stmt1.getLong(idx_progress_ms),
        stmt1.getLong(idx_duration_ms),
        if (stmt1.isNull(idx_watched_at)) null else stmt1.getLong(idx_watched_at),
        stmt1.getLong(idx_updated_at),
        if (stmt1.isNull(idx_manual_state)) null else stmt1.getText(idx_manual_state),
        if (stmt1.isNull(idx_manual_updated_at)) null else stmt1.getLong(idx_manual_updated_at),
        if (stmt1.isNull(idx_title)) null else stmt1.getText(idx_title),
        if (stmt1.isNull(idx_year)) null else stmt1.getText(idx_year),
        if (stmt1.isNull(idx_tmdb_id)) null else stmt1.getText(idx_tmdb_id),
        if (stmt1.isNull(idx_imdb_id)) null else stmt1.getText(idx_imdb_id),
        if (stmt1.isNull(idx_iptv_stream_id)) null else stmt1.getText(idx_iptv_stream_id),
        if (stmt1.isNull(idx_series_id)) null else stmt1.getText(idx_series_id),
        if (stmt1.isNull(idx_season_number)) null else stmt1.getLong(idx_season_number).toInt(),
        if (stmt1.isNull(idx_episode_number)) null else stmt1.getLong(idx_episode_number).toInt(),
        if (stmt1.isNull(idx_episode_id)) null else stmt1.getText(idx_episode_id),
                        ))
                    }
                    list
                } finally {
                    stmt1.close()
                }
            }
            6 -> {
                val b = it1 as Byte
                // Yields two lowercase hex digits and shows a negative byte unsigned, so 10 gives
                // "0a" and -1 gives "ff".
                String.format("%02x", b)
            }
            7 -> toTimeKey(it1 as EpgEntity)
            8 -> toTitleKey(it1 as EpgEntity)
            9 -> {
                val genre = it1 as TmdbGenre
                // A genre without a name maps to an empty string instead of null.
                genre.name.orEmpty()
            }
            10 -> SourceFilter.formatCode(it1 as String)
            11 -> {
                // The cast only checks the type, and the value itself is not used. The returned
                // fragment leaves the search text as a ? parameter, so whoever runs it must bind
                // that value.
                it1 as String
                "name LIKE '%' || ? || '%'"
            }
            12 -> {
                // Runs the given callback and discards its result, so this branch always yields
                // Unit.
                val retry = it1 as Function0<*>
                retry.invoke()
                Unit
            }
            13 -> {
                val genre = it1 as TmdbGenre
                // Same mapping as slot 9.
                genre.name.orEmpty()
            }
            17 -> {
                val category = it1 as XtreamCategory
                // Slots 17 and 18 take the id and the name of one XtreamCategory.
                category.category_id
            }
            18 -> {
                val category = it1 as XtreamCategory
                category.category_name
            }
            19 -> {
                val row = it1 as StremioTop10Row
                row.onClick()
                Unit
            }
            20 -> {
                val b = it1 as Byte
                // Same hex formatting as slot 6.
                String.format("%02x", b)
            }
            21 -> {
                // Only checks that the value is an Int; any other type throws ClassCastException,
                // and the value is otherwise ignored.
                it1 as Int
                Unit
            }
            // 22 and 23 (the phone detail's episode item callbacks) are app.phone.detail.EpisodeItemCheck.
            24 -> {
                if (it1 != null) throw ClassCastException()
                throw NullPointerException("it")
            }
            25 -> {
                if (it1 != null) throw ClassCastException()
                throw NullPointerException("it")
            }
            26 -> {
                val entry = it1 as Map.Entry<*, *>
                // A null key is written as "null". Only object arrays are expanded, so
                // arrayOf("a", "b") under "tags" gives "tags : [a, b]"; other values use their own
                // toString.
                val key = entry.key as String?
                var value = entry.value
                val builder = StringBuilder().append(key).append(" : ")
                if (value is Array<*>) {
                    value = value.contentToString()
                }
                builder.append(value).toString()
            }
            // Returns the sequence's iterator without consuming any element.
            27 -> (it1 as Sequence<*>).iterator()
            28 -> it1
            else -> it1 == null
        }
    }
}
