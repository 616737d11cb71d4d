package app.db.iptv

import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import com.renvalor.debridxtreamiptv.data.local.entity.EpisodeEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeasonEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import kotlin.coroutines.Continuation

/**
 * The body [SeriesQueries.runSeriesTransaction] runs in one transaction: the seasons and episodes
 * stored for series [key] are replaced by [items] (any mix of SeriesEntity, SeasonEntity and
 * EpisodeEntity), so a re-sync never leaves stale or doubled rows.
 */
class SeriesTransactionBlock(
    private val queries: SeriesQueries,
    private val key: String,
    private val items: List<*>,
    private val continuation: Continuation<*>?,
    private val kind: Int,
) : suspend () -> Unit {

    override suspend fun invoke() {
        performSuspending(queries.database, false, true) { connection ->
            delete(connection, "DELETE FROM episodes WHERE seriesId = ?")
            delete(connection, "DELETE FROM seasons WHERE seriesId = ?")
            for (item in items) {
                when (item) {
                    is EpisodeEntity -> queries.episodesBySeries.insert(connection, item)
                    is SeasonEntity -> queries.seasonsBySeries.insert(connection, item)
                    is SeriesEntity -> queries.seriesCache.insert(connection, item)
                }
            }
        }
    }

    private fun delete(connection: SQLiteConnection, sql: String) {
        val statement = connection.prepare(sql)
        try {
            statement.bindText(1, key)
            statement.step()
        } finally {
            statement.close()
        }
    }
}
