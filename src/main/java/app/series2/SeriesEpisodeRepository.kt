package app.series2

import app.cache3.EpisodeEntity2
import app.data.query.EpisodeDao
import app.db.iptv.SeriesQueries
import app.db.iptv.SeriesStore
import app.home.ApiSource
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import content.ContentRepository
import repository.XtreamRepository
import java.io.IOException

/**
 * Wires the episode sources of a series and builds the Xtream stream URLs of its episodes.
 */
class SeriesEpisodeRepository(
    /** The Xtream client; its session supplies the host, user and password for [getStreamUrl]. */
    val legacyRepository: XtreamRepository,
    val seriesDao: SeriesQueries,
    val episodeDao: EpisodeDao,
    categoryDao: SeriesStore,
    legacySeriesDao: SeriesQueries,
    database: AppDatabase,
) {
    /**
     * Declared first because seriesLoader and episodeSource both take it, and initializers run in
     * declaration order.
     */
    val seriesLookup: ApiSource = ApiSource(
        legacySeriesDao,
        seriesDao,
    )

    val seriesLoader = ContentRepository(
        legacyRepository,
        seriesDao,
        episodeDao,
        legacySeriesDao,
        database,
        seriesLookup,
    )

    /**
     * getStreamUrl reads sessionInfo on each call, so URLs follow the current session rather than
     * the one at construction.
     */
    val episodeSource: StreamRepository = StreamRepository(
        episodeDao,
        categoryDao,
        seriesLookup,
        seriesLoader,
        ::getStreamUrl,
    )

    /**
     * The episodes of [targetSeason] of series [seriesId] in episode order: the stored ones, else
     * those of the server's series info (stored for next time). [targetEpisodeId] and
     * [seriesName] only name the request in the caller's logs.
     */
    suspend fun loadSeries(seriesId: String, targetSeason: Int, targetEpisodeId: String?, seriesName: String?): List<EpisodeEntity2> {
        episodeDao.episodesForSeason(seriesId, targetSeason).takeIf { it.isNotEmpty() }?.let { return it.sortedBy { e -> e.episodeNumber } }
        val detail = legacyRepository.syncSeriesDetail(seriesId) ?: throw IOException("Series $seriesId could not be loaded")
        val episodes = detail.episodes.orEmpty().flatMap { (season, list) ->
            list.map { e ->
                EpisodeEntity2(
                    episodeId = e.id.orEmpty(), seriesId = seriesId, seasonNumber = e.season ?: season.toIntOrNull() ?: 0,
                    episodeNumber = e.episode_num ?: 0, title = e.title, containerExtension = e.container_extension,
                    streamType = "series", durationSecs = e.info?.duration_secs?.toString(), added = e.added,
                    customSid = e.custom_sid, directSource = e.direct_source, thumbnail = e.info?.movie_image,
                    plot = e.info?.plot, cast = e.info?.cast, director = e.info?.director, genre = e.info?.genre,
                    releaseDate = e.info?.releasedate, rating = e.info?.rating,
                    duration = (e.info?.duration_secs ?: 0) * 1000L,
                )
            }
        }.filter { it.episodeId.isNotBlank() }
        if (episodes.isNotEmpty()) episodeDao.insertEpisodes(episodes)
        return episodes.filter { it.seasonNumber == targetSeason }.sortedBy { it.episodeNumber }
    }

    /** Builds `host/series/user/password/episodeId.ext`; the extension defaults to mp4. */
    fun getStreamUrl(episodeId: String, container: String?): String {
        val session = legacyRepository.sessionInfo
        // Only trailing slashes are dropped, so the result never has "//series".
        val host = session.host.trimEnd('/')
        val ext = container ?: "mp4"
        // Example: host "h/", user u, password p, episode 12, null container gives
        // "h/series/u/p/12.mp4".
        return "$host/series/${session.username}/${session.password}/$episodeId.$ext"
    }
}
