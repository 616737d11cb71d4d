/*
 * Reads and writes series data through Room's suspending helpers on the given database.
 * loadSeriesDetails seeds one empty list per series id and hands both maps to loadSeasons and
 * loadEpisodes. Those fill the lists with an IN query on the same connection, splitting key sets
 * above 999. getSeries reads one row through ReadSeriesEntityFromCursor, which maps columns by
 * name. insertSeries and runSeriesTransaction run their blocks inside a transaction, and
 * searchSeries runs a read-only search block.
 */
package app.db.iptv

import androidx.collection.ArrayMap
import androidx.room.RoomDatabase
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.renvalor.debridxtreamiptv.data.local.entity.EpisodeEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeasonEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import app.common.CoroutineUtils

/**
 * Room queries for series: batch loading of related episodes and seasons,
 * and reading [SeriesEntity] rows from a statement.
 */
class SeriesQueries(@JvmField val database: RoomDatabase) {

    /**
     * The numbers 5, 6 and 7 pick which CastMember each field gets, so keep each number with its
     * own field.
     */
    val episodesBySeries = CastMember(5)

    val seasonsBySeries = CastMember(6)

    val seriesCache = CastMember(7)

    /**
     * Appends to each list in map the episodes whose seriesId equals that list's key. The caller
     * owns the lists and must add one per wanted id, because rows for ids not in map are dropped.
     */
    fun loadEpisodes(
        connection: SQLiteConnection,
        map: ArrayMap<String, MutableList<EpisodeEntity>>,
    ) {
        val uniqueKeys = map.keys
        // With no keys there is nothing to match, so no statement is prepared.
        if (uniqueKeys.isEmpty()) return

        // Key sets over 999 entries are loaded in chunks.
        if (map.size > 999) {
            androidx.room.util.recursiveFetchArrayMap(map, true) { chunk -> loadEpisodes(connection, chunk) }
            return
        }

        val builder = StringBuilder()
        builder.append("SELECT `episodeId`,`seriesId`,`seasonNumber`,`episodeNumber`,`title`,`containerExtension`,`streamType`,`durationSecs`,`added`,`customSid`,`directSource`,`thumbnail`,`plot`,`cast`,`director`,`genre`,`releaseDate`,`rating`,`is_watched`,`resume_position`,`duration` FROM `episodes` WHERE `seriesId` IN (")
        // Writes one ? per key, comma separated, so three keys give IN (?,?,?).
        androidx.room.util.appendPlaceholders(builder, uniqueKeys.size)
        builder.append(")")
        val cursor = connection.prepare(builder.toString())
        // SQLite bind indexes start at 1, and the keys are bound one each, in the same order as
        // the placeholders.
        var argIndex = 1
        for (key in uniqueKeys) {
            cursor.bindText(argIndex, key)
            argIndex++
        }
        try {
            val index = androidx.room.util.getColumnIndex(cursor, "seriesId")
            // Without a seriesId column, rows can't be matched to keys, so nothing is added; the
            // finally block still closes the statement.
            if (index == -1) return
            while (cursor.step()) {
                val key = cursor.getText(index)
                // A row whose seriesId is not among the keys is skipped rather than failing.
                val list = map[key] ?: continue
                // Values are read by position, so this order must match the SELECT list. Positions
                // 0 to 3 and 18 to 20 are read without a NULL check, and is_watched at 18 becomes
                // true for any nonzero value.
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
            cursor.close()
        }
    }

    /**
     * Works like loadEpisodes, but over the seasons table.
     */
    fun loadSeasons(
        connection: SQLiteConnection,
        map: ArrayMap<String, MutableList<SeasonEntity>>,
    ) {
        val uniqueKeys = map.keys
        if (uniqueKeys.isEmpty()) return

        // Key sets over 999 entries are loaded in chunks.
        if (map.size > 999) {
            androidx.room.util.recursiveFetchArrayMap(map, true) { chunk -> loadSeasons(connection, chunk) }
            return
        }

        val builder = StringBuilder()
        builder.append("SELECT `id`,`seriesId`,`seasonNumber`,`name`,`overview`,`airDate`,`cover` FROM `seasons` WHERE `seriesId` IN (")
        androidx.room.util.appendPlaceholders(builder, uniqueKeys.size)
        builder.append(")")
        val cursor = connection.prepare(builder.toString())
        var argIndex = 1
        for (key in uniqueKeys) {
            cursor.bindText(argIndex, key)
            argIndex++
        }
        try {
            val index = androidx.room.util.getColumnIndex(cursor, "seriesId")
            if (index == -1) return
            while (cursor.step()) {
                val key = cursor.getText(index)
                val list = map[key] ?: continue
                // Positions follow the SELECT list; id, seriesId and seasonNumber at 0 to 2 are
                // read without a NULL check.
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
     * Everything SeriesTransactionBlock does with key and items commits together, or none of it
     * does if the block throws.
     */
    suspend fun runSeriesTransaction(key: String, items: ArrayList<*>) {
        performInTransactionSuspending(database, SeriesTransactionBlock(this, key, items, null, 0))
    }

    suspend fun insertSeries(series: List<SeriesEntity>) {
        // Runs as a write inside a transaction. Copying series into a new ArrayList keeps later
        // changes to the caller's list out of the block.
        performSuspending(database, false, true, SwitchDispatch(12, this, ArrayList(series)))
    }

    /** Series whose name contains [query], in [categoryId] unless it is null; at most 50. */
    @Suppress("UNCHECKED_CAST")
    suspend fun searchSeries(query: String, categoryId: String?): List<SeriesEntity> =
        performSuspending(database, true, false, StreamSearchQuery(query, 1, categoryId)) as List<SeriesEntity>

    /** The series stored under [seriesId], or null. */
    suspend fun getSeries(seriesId: String): SeriesEntity? =
        performSuspending(database, true, false) { connection ->
            val statement = connection.prepare("SELECT * FROM series_v2 WHERE seriesId = ?")
            try {
                statement.bindText(1, seriesId)
                // Only the first matching row is read, and no row gives null.
                if (statement.step()) ReadSeriesEntityFromCursor(this, statement) else null
            } finally {
                statement.close()
            }
        }

    /** The seasons and episodes stored for these series ids, loaded in one batch each. */
    suspend fun loadSeriesDetails(
        seriesIds: Collection<String>,
    ): Pair<ArrayMap<String, MutableList<SeasonEntity>>, ArrayMap<String, MutableList<EpisodeEntity>>> =
        performSuspending(database, true, false) { connection ->
            val seasons = ArrayMap<String, MutableList<SeasonEntity>>()
            val episodes = ArrayMap<String, MutableList<EpisodeEntity>>()
            // Seeding every id with an empty list makes ids with no seasons or episodes come back
            // with empty lists instead of missing. Duplicate ids share one entry, and an empty
            // collection makes both loaders return without querying.
            for (id in seriesIds) {
                seasons[id] = ArrayList()
                episodes[id] = ArrayList()
            }
            // Both loaders run one after the other on the same read-only connection, inside this
            // one block.
            loadSeasons(connection, seasons)
            loadEpisodes(connection, episodes)
            seasons to episodes
        }

    companion object {

        /**
         * Finds each column by name, so it works for any SELECT that includes the series columns,
         * in any order. When a column is absent, seriesId, category_ids and backdrop_path throw
         * IllegalStateException, cachedAt becomes 0 and every other field becomes null. A present
         * column is read as text, except rating5based as a Double, num as an Int and cachedAt as a
         * Long.
         */
        @JvmStatic
        fun ReadSeriesEntityFromCursor(
            queries: SeriesQueries,
            cursor: SQLiteStatement,
        ): SeriesEntity {
            val idx_series_seriesId = androidx.room.util.getColumnIndex(cursor, "seriesId")
            val idx_series_name = androidx.room.util.getColumnIndex(cursor, "name")
            val idx_series_cover = androidx.room.util.getColumnIndex(cursor, "cover")
            val idx_series_plot = androidx.room.util.getColumnIndex(cursor, "plot")
            val idx_series_cast = androidx.room.util.getColumnIndex(cursor, "cast")
            val idx_series_director = androidx.room.util.getColumnIndex(cursor, "director")
            val idx_series_genre = androidx.room.util.getColumnIndex(cursor, "genre")
            val idx_series_releaseDate = androidx.room.util.getColumnIndex(cursor, "releaseDate")
            val idx_series_rating = androidx.room.util.getColumnIndex(cursor, "rating")
            val idx_series_rating5based = androidx.room.util.getColumnIndex(cursor, "rating5based")
            val idx_series_categoryId = androidx.room.util.getColumnIndex(cursor, "categoryId")
            val idx_series_category_ids = androidx.room.util.getColumnIndex(cursor, "category_ids")
            val idx_series_backdrop_path = androidx.room.util.getColumnIndex(cursor, "backdrop_path")
            val idx_series_youtube_trailer = androidx.room.util.getColumnIndex(cursor, "youtube_trailer")
            val idx_series_num = androidx.room.util.getColumnIndex(cursor, "num")
            val idx_series_cachedAt = androidx.room.util.getColumnIndex(cursor, "cachedAt")
            // category_ids and backdrop_path pass their text through CoroutineUtils.parseList
            // before reaching SeriesEntity.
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

                if (idx_series_category_ids == -1) throw IllegalStateException("Missing value for a NON-NULL column 'category_ids', found NULL value instead.") else CoroutineUtils.parseList(cursor.getText(idx_series_category_ids)),

                if (idx_series_backdrop_path == -1) throw IllegalStateException("Missing value for a NON-NULL column 'backdrop_path', found NULL value instead.") else CoroutineUtils.parseList(cursor.getText(idx_series_backdrop_path)),

                if (idx_series_youtube_trailer == -1 || cursor.isNull(idx_series_youtube_trailer)) null else cursor.getText(idx_series_youtube_trailer),

                if (idx_series_num == -1 || cursor.isNull(idx_series_num)) null else cursor.getLong(idx_series_num).toInt(),

                if (idx_series_cachedAt == -1) 0L else cursor.getLong(idx_series_cachedAt),

            )
        }
    }
}
