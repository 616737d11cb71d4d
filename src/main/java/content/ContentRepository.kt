package content

import app.data.query.EpisodeDao
import app.db.iptv.SeriesQueries
import app.home.ApiSource
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import repository.XtreamRepository

/**
 * Loads series content from the Xtream client into the local tables for the series
 * repositories. Only its construction is reached by the joined code yet.
 */
class ContentRepository(
    val repository: XtreamRepository,
    val seriesDao: SeriesQueries,
    val episodeDao: EpisodeDao,
    val legacySeriesDao: SeriesQueries,
    val database: AppDatabase,
    val seriesLookup: ApiSource,
)
