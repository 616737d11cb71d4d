package app.db.iptv

import androidx.collection.ArrayMap
import androidx.room.RoomDatabase
import androidx.room.util.performInTransactionSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.renvalor.debridxtreamiptv.data.local.entity.EpisodeEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeasonEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import util.CoroutineUtils

/**
 * Room queries for series: batch loading of related episodes and seasons,
 * and reading [SeriesEntity] rows from a statement.
 */
class SeriesQueries(val database: RoomDatabase) {

    /**
     * The numbers 5, 6 and 7 pick which DaoAdapter each field gets, so keep each number with its
     * own field.
     */
    val episodesBySeries = DaoAdapter(5)

    val seasonsBySeries = DaoAdapter(6)

    val seriesCache = DaoAdapter(7)

    /**
     * Appends to each list in map the episodes whose seriesId equals that list's key. The lists
     * are not cleared first, so calling this twice with the same map adds every episode twice.
     */
    fun loadEpisodes(
        connection: SQLiteConnection,
        map: ArrayMap<String, MutableList<EpisodeEntity>>,
    ) {
        val uniqueKeys = map.keys
        // With no keys there are no rows to collect, so no statement is prepared.
        if (uniqueKeys.isEmpty()) return

        // Key sets over 999 entries are loaded in chunks.
        if (map.size > 999) {
            // Each chunk passes back through this method, so no single statement binds more than
            // 999 parameters. That keeps it within SQLite's long-standing default limit on bound
            // parameters.
            p5.i0_2.K(map) { chunk -> loadEpisodes(connection, chunk) }
            return
        }

        val builder = StringBuilder()
        builder.append("SELECT `episodeId`,`seriesId`,`seasonNumber`,`episodeNumber`,`title`,`containerExtension`,`streamType`,`durationSecs`,`added`,`customSid`,`directSource`,`thumbnail`,`plot`,`cast`,`director`,`genre`,`releaseDate`,`rating`,`is_watched`,`resume_position`,`duration` FROM `episodes` WHERE `seriesId` IN (")
        // The placeholder count comes from uniqueKeys.size, and the loop below binds one key per
        // placeholder in the same order.
        android.support.v4.media.session.b_2.b(uniqueKeys.size, builder)
        builder.append(")")
        val cursor = connection.prepare(builder.toString())
        // SQLite bind indexes start at 1, not 0.
        var argIndex = 1
        for (key in uniqueKeys) {
            cursor.bindText(argIndex, key)
            argIndex++
        }
        try {
            val index = ya.b_2.s(cursor, "seriesId")
            // If no seriesId column is found, no rows are added, and finally still closes the
            // statement.
            if (index == -1) return
            while (cursor.step()) {
                // Only the key column is looked up by name. Every other field is read by position,
                // so positions 0–20 must match the SELECT column order.
                val key = cursor.getText(index)
                // Rows whose seriesId is not a key in map are skipped.
                val list = map[key] ?: continue
                // Columns 0–3 and 18–20 are read without null checks. A nonzero is_watched means
                // true.
                list.add(
                    EpisodeEntity(
                        cursor.getText(0),
                        cursor.getText(1),
                        cursor.getLong(2).toInt(),
                        cursor.getLong(3).toInt(),
                        if (cursor.isNull(4)) null else cursor.getText(4),
                        if (cursor.isNull(5)) null else cursor.getText(5),
                        if (cursor.isNull(6)) null else cursor.getText(6),
                        if (cursor.isNull(7)) null else cursor.getText(7),
                        if (cursor.isNull(8)) null else cursor.getText(8),
                        if (cursor.isNull(9)) null else cursor.getText(9),
                        if (cursor.isNull(10)) null else cursor.getText(10),
                        if (cursor.isNull(11)) null else cursor.getText(11),
                        if (cursor.isNull(12)) null else cursor.getText(12),
                        if (cursor.isNull(13)) null else cursor.getText(13),
                        if (cursor.isNull(14)) null else cursor.getText(14),
                        if (cursor.isNull(15)) null else cursor.getText(15),
                        if (cursor.isNull(16)) null else cursor.getText(16),
                        if (cursor.isNull(17)) null else cursor.getText(17),
                        cursor.getLong(18).toInt() != 0,
                        cursor.getLong(19),
                        cursor.getLong(20),
                    )
                )
            }
        } finally {
            // The statement is closed on every exit, including the early return above.
            cursor.close()
        }
    }

    /**
     * Works like loadEpisodes, but loads rows from seasons. Positions 0–6 must follow the SELECT
     * order, and columns 3–6 may be null.
     */
    fun loadSeasons(
        connection: SQLiteConnection,
        map: ArrayMap<String, MutableList<SeasonEntity>>,
    ) {
        val uniqueKeys = map.keys
        if (uniqueKeys.isEmpty()) return

        // Key sets over 999 entries are loaded in chunks.
        if (map.size > 999) {
            p5.i0_2.K(map) { chunk -> loadSeasons(connection, chunk) }
            return
        }

        val builder = StringBuilder()
        builder.append("SELECT `id`,`seriesId`,`seasonNumber`,`name`,`overview`,`airDate`,`cover` FROM `seasons` WHERE `seriesId` IN (")
        android.support.v4.media.session.b_2.b(uniqueKeys.size, builder)
        builder.append(")")
        val cursor = connection.prepare(builder.toString())
        var argIndex = 1
        for (key in uniqueKeys) {
            cursor.bindText(argIndex, key)
            argIndex++
        }
        try {
            val index = ya.b_2.s(cursor, "seriesId")
            if (index == -1) return
            while (cursor.step()) {
                val key = cursor.getText(index)
                val list = map[key] ?: continue
                list.add(
                    SeasonEntity(
                        cursor.getLong(0),
                        cursor.getText(1),
                        cursor.getLong(2).toInt(),
                        if (cursor.isNull(3)) null else cursor.getText(3),
                        if (cursor.isNull(4)) null else cursor.getText(4),
                        if (cursor.isNull(5)) null else cursor.getText(5),
                        if (cursor.isNull(6)) null else cursor.getText(6),
                    )
                )
            }
        } finally {
            cursor.close()
        }
    }

    /**
     * SeriesTransactionBlock runs inside a Room transaction, and this call suspends until that
     * transaction ends.
     */
    suspend fun runSeriesTransaction(key: String, items: ArrayList<*>) {
        performInTransactionSuspending(database, SeriesTransactionBlock(this, key, items, null, 0))
    }

    companion object {

        @JvmStatic
        fun ReadSeriesEntityFromCursor(
            queries: SeriesQueries,
            cursor: SQLiteStatement,
        ): SeriesEntity {
            // Columns are found by name, so any SELECT over series works here, even with columns
            // left out.
            val idx_series_seriesId = ya.b_2.k(cursor, "seriesId")
            val idx_series_name = ya.b_2.k(cursor, "name")
            val idx_series_cover = ya.b_2.k(cursor, "cover")
            val idx_series_plot = ya.b_2.k(cursor, "plot")
            val idx_series_cast = ya.b_2.k(cursor, "cast")
            val idx_series_director = ya.b_2.k(cursor, "director")
            val idx_series_genre = ya.b_2.k(cursor, "genre")
            val idx_series_releaseDate = ya.b_2.k(cursor, "releaseDate")
            val idx_series_rating = ya.b_2.k(cursor, "rating")
            val idx_series_rating5based = ya.b_2.k(cursor, "rating5based")
            val idx_series_categoryId = ya.b_2.k(cursor, "categoryId")
            val idx_series_category_ids = ya.b_2.k(cursor, "category_ids")
            val idx_series_backdrop_path = ya.b_2.k(cursor, "backdrop_path")
            val idx_series_youtube_trailer = ya.b_2.k(cursor, "youtube_trailer")
            val idx_series_num = ya.b_2.k(cursor, "num")
            val idx_series_cachedAt = ya.b_2.k(cursor, "cachedAt")
            // If seriesId, category_ids or backdrop_path is absent, this throws
            // IllegalStateException. Other absent columns give null, cachedAt falls back to 0L,
            // and num is narrowed to Int.
            return SeriesEntity(

                if (idx_series_seriesId == -1) throw IllegalStateException("Missing value for a NON-NULL column 'seriesId', found NULL value instead.") else cursor.getText(idx_series_seriesId),

                if (idx_series_name == -1 || cursor.isNull(idx_series_name)) null else cursor.getText(idx_series_name),

                if (idx_series_cover == -1 || cursor.isNull(idx_series_cover)) null else cursor.getText(idx_series_cover),

                if (idx_series_plot == -1 || cursor.isNull(idx_series_plot)) null else cursor.getText(idx_series_plot),

                if (idx_series_cast == -1 || cursor.isNull(idx_series_cast)) null else cursor.getText(idx_series_cast),

                if (idx_series_director == -1 || cursor.isNull(idx_series_director)) null else cursor.getText(idx_series_director),

                if (idx_series_genre == -1 || cursor.isNull(idx_series_genre)) null else cursor.getText(idx_series_genre),

                if (idx_series_releaseDate == -1 || cursor.isNull(idx_series_releaseDate)) null else cursor.getText(idx_series_releaseDate),

                if (idx_series_rating == -1 || cursor.isNull(idx_series_rating)) null else cursor.getText(idx_series_rating),

                if (idx_series_rating5based == -1 || cursor.isNull(idx_series_rating5based)) null else cursor.getDouble(idx_series_rating5based),

                if (idx_series_categoryId == -1 || cursor.isNull(idx_series_categoryId)) null else cursor.getText(idx_series_categoryId),

                if (idx_series_category_ids == -1) throw IllegalStateException("Missing value for a NON-NULL column 'category_ids', found NULL value instead.") else CoroutineUtils.splitIds(cursor.getText(idx_series_category_ids)),

                if (idx_series_backdrop_path == -1) throw IllegalStateException("Missing value for a NON-NULL column 'backdrop_path', found NULL value instead.") else CoroutineUtils.splitIds(cursor.getText(idx_series_backdrop_path)),

                if (idx_series_youtube_trailer == -1 || cursor.isNull(idx_series_youtube_trailer)) null else cursor.getText(idx_series_youtube_trailer),

                if (idx_series_num == -1 || cursor.isNull(idx_series_num)) null else cursor.getLong(idx_series_num).toInt(),

                if (idx_series_cachedAt == -1) 0L else cursor.getLong(idx_series_cachedAt),

            )
        }
    }
}
