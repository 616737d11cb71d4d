package app.data.query

import androidx.room.RoomDatabase
import androidx.room.util.performSuspending
import app.cache3.EpisodeEntity2
import app.db.iptv.CastMember

/** The series v2 core's episode DAO (table episodes_v2_core). */
class EpisodeDao(val database: RoomDatabase) {
    private val episodeAdapter = CastMember(11)

    suspend fun insertEpisodes(episodes: List<EpisodeEntity2>) {
        performSuspending(database, false, true) { connection -> episodeAdapter.insert(connection, episodes) }
    }

    /** The episode of series [seriesId] with this season and episode number, or null. */
    suspend fun findEpisode(seriesId: String, season: Int, episode: Int): EpisodeEntity2? =
        performSuspending(database, true, false, EpisodeLookupQuery(seriesId, season, episode))

    /** The episodes of one season, by episode number. */
    @Suppress("UNCHECKED_CAST")
    suspend fun episodesForSeason(seriesId: String, season: Int): List<EpisodeEntity2> =
        performSuspending(database, true, false, DbStatementAction(seriesId, season, 1)) as List<EpisodeEntity2>
}
