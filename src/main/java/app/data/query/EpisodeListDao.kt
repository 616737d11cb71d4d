/*
 * Reads and writes the series_v2_core table, and deletes from episodes_v2_core, through Room's
 * suspending connection API. Each method runs its work in one performSuspending block. Reads run
 * read-only and outside a transaction, while writes run writable inside a transaction. Every
 * prepared statement is closed in a finally, so a bind or step that throws still releases it.
 * Series rows are inserted through the kind-10 CastMember adapter and read back column by column
 * by name.
 */
package app.data.query

import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import app.cache3.EpisodeEntity2
import app.cache3.SeriesEntity2
import app.db.iptv.CastMember

/** The series v2 core DAO: [SeriesDao] over series_v2_core and episodes_v2_core. */
class EpisodeListDao(val database: RoomDatabase) : SeriesDao {
    /**
     * Kind 10 binds SeriesEntity2 into series_v2_core with INSERT OR REPLACE, so inserting an
     * existing series_id replaces that row instead of failing.
     */
    private val seriesAdapter = CastMember(10)

    override suspend fun insertSeries(series: List<SeriesEntity2>) {
        performSuspending(database, false, true) { connection -> seriesAdapter.insert(connection, series) }
    }

    override suspend fun getSeriesById(seriesId: String): SeriesEntity2? =
        performSuspending(database, true, false) { connection ->
            val s = connection.prepare("SELECT * FROM series_v2_core WHERE series_id = ?")
            try {
                s.bindText(1, seriesId)
                // When no row matches, the block returns null instead of building an entity.
                if (!s.step()) return@performSuspending null
                // Maps SQL NULL to Kotlin null for the nullable text columns; series_id and
                // cached_at are NOT NULL in the schema, so they are read directly.
                fun text(column: String): String? {
                    val i = getColumnIndexOrThrow(s, column)
                    return if (s.isNull(i)) null else s.getText(i)
                }
                SeriesEntity2(
                    s.getText(getColumnIndexOrThrow(s, "series_id")), text("name"), text("cover"), text("plot"),
                    text("cast"), text("director"), text("genre"), text("release_date"), text("rating"),
                    text("category_id"), s.getLong(getColumnIndexOrThrow(s, "cached_at")),
                )
            } finally {
                s.close()
            }
        }

    override suspend fun deleteSeries(seriesIds: List<String>) {
        val sql = StringBuilder("DELETE FROM series_v2_core WHERE series_id IN (")
        // Writes one placeholder per id, so three ids give "IN (?,?,?)".
        appendPlaceholders(sql, seriesIds.size)
        sql.append(")")
        performSuspending(database, false, true) { connection ->
            val s = connection.prepare(sql.toString())
            try {
                // SQLite parameters are numbered from 1, hence i + 1.
                seriesIds.forEachIndexed { i, id -> s.bindText(i + 1, id) }
                s.step()
            } finally {
                s.close()
            }
        }
    }

    /**
     * The read is done by a DbStatementAction block whose result comes back untyped and is cast to
     * the episode list here.
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun getEpisodesForSeason(seriesId: String, seasonNumber: Int): List<EpisodeEntity2> =
        performSuspending(database, true, false, DbStatementAction(seriesId, seasonNumber, 1)) as List<EpisodeEntity2>

    override suspend fun getStaleSeries(cutoff: Long): List<SeriesEntity2> =
        performSuspending(database, true, false) { connection ->
            val s = connection.prepare("SELECT * FROM series_v2_core WHERE cached_at < ?")
            try {
                // The comparison is strict: with a cutoff of 1000, a row cached at 999 is returned
                // and one cached at 1000 is not.
                s.bindLong(1, cutoff)
                fun text(column: String): String? {
                    val i = getColumnIndexOrThrow(s, column)
                    return if (s.isNull(i)) null else s.getText(i)
                }
                val rows = ArrayList<SeriesEntity2>()
                while (s.step()) {
                    rows.add(SeriesEntity2(
                        s.getText(getColumnIndexOrThrow(s, "series_id")), text("name"), text("cover"), text("plot"),
                        text("cast"), text("director"), text("genre"), text("release_date"), text("rating"),
                        text("category_id"), s.getLong(getColumnIndexOrThrow(s, "cached_at")),
                    ))
                }
                rows
            } finally {
                s.close()
            }
        }

    override suspend fun deleteEpisodesForSeries(seriesId: String) = deleteWhereSeries("episodes_v2_core", seriesId)

    override suspend fun deleteSeriesMeta(seriesId: String) = deleteWhereSeries("series_v2_core", seriesId)

    /**
     * The table name is interpolated, not bound, and both callers pass a fixed table name.
     */
    private suspend fun deleteWhereSeries(table: String, seriesId: String) {
        performSuspending(database, false, true) { connection ->
            val s = connection.prepare("DELETE FROM $table WHERE series_id = ?")
            try {
                s.bindText(1, seriesId)
                s.step()
            } finally {
                s.close()
            }
        }
    }
}
