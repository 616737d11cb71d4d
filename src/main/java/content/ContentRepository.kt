package content

import app.cache3.EpisodeEntity2
import app.cache3.SeriesEntity2
import app.data.query.EpisodeDao
import app.data.query.EpisodeListDao
import app.db.iptv.SeriesQueries
import app.home.ApiSource
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import repository.XtreamRepository

/**
 * Loads series content from the Xtream client into the series v2 core tables (series_v2_core,
 * episodes_v2_core) that the v2 series screen, its stream options and the player read.
 */
class ContentRepository(
    val repository: XtreamRepository,
    val seriesDao: SeriesQueries,
    val episodeDao: EpisodeDao,
    val legacySeriesDao: SeriesQueries,
    val database: AppDatabase,
    val seriesLookup: ApiSource,
) {
    /** The v2 core's series rows. */
    val coreSeriesDao = EpisodeListDao(database)

    /**
     * True when the episodes of [seriesId] are in the v2 core, fetching get_series_info into it
     * first when they are not; false when the server has none.
     */
    suspend fun ensureSeriesLoaded(seriesId: String): Boolean {
        if (episodeDao.countEpisodes(seriesId) > 0) return true
        val detail = repository.syncSeriesDetail(seriesId) ?: return false
        val info = detail.info
        val categoryId = seriesDao.getSeries(seriesId)?.categoryId
        coreSeriesDao.insertSeries(listOf(SeriesEntity2(seriesId, info?.name, info?.cover, info?.plot, info?.cast,
            info?.director, info?.genre, info?.releaseDate, info?.rating, categoryId)))
        val episodes = detail.episodes.orEmpty().flatMap { (season, list) ->
            list.mapNotNull { e ->
                val id = e.id?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                val secs = e.info?.duration_secs?.toLong() ?: 0L
                EpisodeEntity2(id, seriesId, e.season ?: season.toIntOrNull() ?: 0, e.episode_num ?: 0, e.title,
                    e.container_extension, "series", e.info?.duration_secs?.toString(), e.added, e.custom_sid,
                    e.direct_source, e.info?.movie_image ?: e.info?.cover, e.info?.plot, e.info?.cast, e.info?.director,
                    e.info?.genre, e.info?.releasedate, e.info?.rating, duration = secs)
            }
        }
        episodeDao.insertEpisodes(episodes)
        return episodes.isNotEmpty()
    }

    /**
     * The episodes of [seriesId] for the player's episode list: the season [targetSeason] (the
     * season of [targetEpisodeId] when that one is known), loaded into the v2 core first.
     */
    suspend fun loadSeries(seriesId: String, targetSeason: Int, targetEpisodeId: String?, seriesName: String?): List<EpisodeEntity2> {
        ensureSeriesLoaded(seriesId)
        val season = targetEpisodeId?.let { episodeDao.findById(seriesId, it)?.seasonNumber } ?: targetSeason
        return episodeDao.episodesForSeason(seriesId, season)
    }
}
