/*
 * Fetches one remote catalog list for a playlist and category, chosen by caseIndex: 0 requests
 * live streams, 1 VOD streams and any other value series, each passing the keyword as the search
 * title.
 */
package app.series2

import app.content.ContentRepository
import app.remote.XtreamApiCalls

private class RemoteFetchJob(
    private val caseIndex: Int,
    private val repository: ContentRepository,
    private val playlistId: String,
    private val categoryId: String,
    private val keyword: String,
) {
    /**
     * The result is typed Any, so the caller must cast it according to the case it chose.
     */
    suspend fun run(): Any = when (caseIndex) {
        0 -> XtreamApiCalls.fetchLiveStreams(
            repository.apiService(),
            playlistId,
            categoryId,
            searchTitle = keyword,
        )

        1 -> XtreamApiCalls.fetchVodStreams(
            repository.apiService(),
            playlistId,
            categoryId,
            searchTitle = keyword,
        )

        else -> XtreamApiCalls.fetchSeries(
            repository.apiService(),
            playlistId,
            categoryId,
            searchTitle = keyword,
        )
    }
}
