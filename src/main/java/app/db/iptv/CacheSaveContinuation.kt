/*
 * Two suspend helpers that pass a key and a result list unchanged to the matching
 * CacheTransactions replace call, one for series and one for VOD.
 */
package app.db.iptv

import cache.CacheTransactions

suspend fun saveSeriesResults(queries: SeriesQueries, key: String, results: ArrayList<Any?>) {
    CacheTransactions.replaceSeries(queries, key, results)
}

suspend fun saveVodResults(store: VodStore, key: String, results: ArrayList<Any?>) {
    CacheTransactions.replaceVod(store, key, results)
}
