/*
 * Reads and writes episodes_v2_core by hand over Room's SQLiteConnection. Reads run through
 * performSuspending as read-only, the insert runs as a writable transaction, and observeEpisodes
 * re-runs its query through createFlow whenever the table changes. The inline queries share select
 * and read, which map a `SELECT *` row by column name into an EpisodeEntity2; findEpisode and
 * episodesForSeason hand their work to query objects instead.
 */
package app.data.query

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import app.cache3.EpisodeEntity2
import app.db.iptv.CastMember
import app.db.iptv.SwitchDispatch
import kotlinx.coroutines.flow.Flow

/** The series v2 core's episode DAO (table episodes_v2_core). */
class EpisodeDao(val database: RoomDatabase) {
    val episodeAdapter = CastMember(11)

    /**
     * Runs the write through SwitchDispatch inside one writable transaction.
     */
    suspend fun insertEpisodes(episodes: List<EpisodeEntity2>) {
        performSuspending(database, false, true, SwitchDispatch(14, this, episodes))
    }

    /** The episode of series [seriesId] with this season and episode number, or null. */
    suspend fun findEpisode(seriesId: String, season: Int, episode: Int): EpisodeEntity2? =
        performSuspending(database, true, false, EpisodeLookupQuery(seriesId, season, episode))

    /** The episodes of one season, by episode number. */
    @Suppress("UNCHECKED_CAST")
    suspend fun episodesForSeason(seriesId: String, season: Int): List<EpisodeEntity2> =
        performSuspending(database, true, false, DbStatementAction(seriesId, season, 1)) as List<EpisodeEntity2>

    /** The episode [episodeId] of series [seriesId], or null. */
    suspend fun findById(seriesId: String, episodeId: String): EpisodeEntity2? =
        performSuspending(database, true, false) { c ->
            select(c, "SELECT * FROM episodes_v2_core WHERE series_id = ? AND episode_id = ?", seriesId, episodeId).firstOrNull()
        }

    /**
     * Gives zero for a series with no stored episodes; the Long count is narrowed to Int.
     */
    suspend fun countEpisodes(seriesId: String): Int =
        performSuspending(database, true, false) { c ->
            c.prepare("SELECT COUNT(*) FROM episodes_v2_core WHERE series_id = ?").use { s ->
                s.bindText(1, seriesId)
                if (s.step()) s.getLong(0).toInt() else 0
            }
        }

    /** Every episode of a series, by season and episode number, again after each change of the table. */
    fun observeEpisodes(seriesId: String): Flow<List<EpisodeEntity2>> =
        createFlow(database, false, arrayOf("episodes_v2_core")) { c ->
            select(c, "SELECT * FROM episodes_v2_core WHERE series_id = ? ORDER BY season_number ASC, episode_number ASC", seriesId)
        }

    companion object {
        /**
         * Binds each argument as text at 1-based positions in order, so the number of arguments
         * must match the placeholders. The result holds every row stepped, or is an empty list
         * when none match.
         */
        private fun select(c: SQLiteConnection, sql: String, vararg args: String): List<EpisodeEntity2> =
            c.prepare(sql).use { s ->
                args.forEachIndexed { i, a -> s.bindText(i + 1, a) }
                val rows = ArrayList<EpisodeEntity2>()
                while (s.step()) rows.add(read(s))
                rows
            }

        /** One episodes_v2_core row of a `SELECT *`. */
        @JvmStatic
        fun read(s: SQLiteStatement): EpisodeEntity2 {
            // Columns are looked up by name on each call, and a column missing from the result
            // throws, so read needs every column of the table.
            fun text(column: String): String? = getColumnIndexOrThrow(s, column).let { if (s.isNull(it)) null else s.getText(it) }
            fun long(column: String): Long = s.getLong(getColumnIndexOrThrow(s, column))
            // episode_id and series_id are forced non-null, so a NULL in either throws. is_watched
            // is true for any non-zero value, and season and episode numbers are narrowed to Int.
            return EpisodeEntity2(
                text("episode_id")!!, text("series_id")!!, long("season_number").toInt(), long("episode_number").toInt(),
                text("title"), text("container_extension"), text("stream_type"), text("duration_secs"), text("added"),
                text("custom_sid"), text("direct_source"), text("thumbnail"), text("plot"), text("cast"), text("director"),
                text("genre"), text("release_date"), text("rating"), long("is_watched") != 0L, long("resume_position"),
                long("duration"), long("cached_at"),
            )
        }
    }
}
