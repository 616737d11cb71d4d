/*
 * Each call returns a new ObservedQuery that combines the season SQL, its seriesId and
 * seasonNumber arguments, the episode DAO and that DAO's database.
 */
package app.series2

import app.data.query.DbStatementAction
import app.data.query.ObservedQuery
import sqlquery.ChannelConfig
import kotlin.jvm.functions.Function0

/** Builds the observed query for the episodes of one season, ordered by episode number. */
class EpisodeListQuery(
    val repository: SeriesEpisodeRepository,
    val seriesId: String,
    val seasonNumber: Int,
) : Function0<Any> {
    override fun invoke(): Any {
        val episodeDao = repository.episodeDao
        val query = ChannelConfig(
            "SELECT * FROM episodes_v2_core WHERE series_id = ? AND season_number = ? " +
                "ORDER BY episode_number ASC",
            DbStatementAction(seriesId, seasonNumber, 0),
        )
        // The table list names episodes_v2_core, the only table the SQL reads.
        return ObservedQuery(query, episodeDao, episodeDao.database, arrayOf("episodes_v2_core"), 1)
    }
}
