/*
 * Three suspend helpers that store series data. syncSeriesList passes its payload and results to
 * CacheTransactions.updateSeries. The other two work through ContentRepository: each makes sure a
 * series row is inserted through seriesDao, then calls storeSeriesDetails with a fixed tag string.
 */
package app.db.iptv

import app.cache3.SeriesEntity2
import cache.CacheTransactions
import content.ContentRepository

suspend fun syncSeriesList(queries: SeriesQueries, key: String, payload: List<Any?>, results: ArrayList<Any?>) {
    CacheTransactions.updateSeries(queries, key, payload, results)
}

suspend fun syncSeriesInfo(repository: ContentRepository, payload: SeriesEntity2, key: String, results: ArrayList<Any?>) {
    val source = repository.seriesDao
    val seriesList = listOf(payload)
    // The single payload is wrapped in a one-element list so it can go through the list-based
    // insert, before the details are stored.
    source.insertSeries(seriesList)
    repository.storeSeriesDetails(key, results, "processSeriesInfoResponse")
}

suspend fun syncSeriesStored(repository: ContentRepository, key: String, results: ArrayList<Any?>) {
    val source = repository.seriesDao
    val stored = source.findSeries(key)
    // Only fetch and insert the series when it is not cached yet
    if (stored == null) {
        val info = repository.fetchSeriesInfo(key)
        val seriesList = listOf(info)
        source.insertSeries(seriesList)
    }
    // Runs whether or not the series was already stored, so details are saved in both cases.
    repository.storeSeriesDetails(key, results, "saveToDb")
}
