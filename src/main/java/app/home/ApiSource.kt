package app.home

import app.db.iptv.SeriesQueries

/**
 * The series lookups over the local tables that the series repositories share (the catalogue
 * queries and the episode queries). Only its construction is reached by the joined code yet.
 */
class ApiSource(
    val legacySeriesDao: SeriesQueries,
    val seriesDao: SeriesQueries,
)
