package app.series2

import app.cache3.EpisodeEntity2
import app.data.query.EpisodeDao
import app.db.iptv.SeriesQueries
import app.db.iptv.SeriesStore
import app.filter.AdjustmentFunctionAdapter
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
    val episodeSource: SeriesRepository = SeriesRepository(
        episodeDao,
        categoryDao,
        seriesLookup,
        seriesLoader,
        AdjustmentFunctionAdapter(2, this),
    )

    /** The player's episode list of a series (see [ContentRepository.loadSeries]). */
    suspend fun loadSeries(seriesId: String, targetSeason: Int, targetEpisodeId: String?, seriesName: String?) =
        seriesLoader.loadSeries(seriesId, targetSeason, targetEpisodeId, seriesName)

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
