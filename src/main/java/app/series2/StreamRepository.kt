package app.series2

import app.data.query.EpisodeDao
import app.db.iptv.SeriesStore
import app.home.ApiSource

/**
 * The episode streams of a series: the local episode rows and the stream URL of an episode
 * ([streamUrl] of episode id and container). Only its construction is reached by the joined code yet.
 */
class StreamRepository(
    val episodeDao: EpisodeDao,
    val categoryDao: SeriesStore,
    val seriesLookup: ApiSource,
    val seriesLoader: content.ContentRepository,
    val streamUrl: (String, String?) -> String,
)
