/*
 * Runs one Xtream API request chosen by kind, using the credentials from the loader's session, and
 * returns its result as T. Kinds 0 to 4 map to fixed calls, and any other value falls through to
 * fetchVodInfo. The cast to T is unchecked, so the caller must pick a T that matches kind.
 */
package repository

import api.XtreamApiCalls
import app.cache.ContentLoader
import com.renvalor.debridxtreamiptv.data.remote.XtreamApiService

private class XtreamApiCall<T>(
    private val kind: Int,
    private val apiService: XtreamApiService,
    private val request: ContentLoader,
) : suspend () -> T {
    override suspend fun invoke(): T {
        // Throws ClassCastException before any request is made if the session is not an
        // XtreamSession.
        val session = request.session as XtreamSession
        val u = session.username
        val p = session.password
        // Trailing arguments are the default-parameter mask and marker
        @Suppress("UNCHECKED_CAST")
        return (
            when (kind) {
                0 -> XtreamApiCalls.fetchAccountInfo(apiService, u, p, null, 4, null)
                1 -> XtreamApiCalls.fetchLiveStreams(apiService, u, p, null, null, 4, null)
                2 -> XtreamApiCalls.fetchVodStreams(apiService, u, p, null, 4, null)
                3 -> XtreamApiCalls.fetchEpg(apiService, u, p, null, null, null, 20, null)
                4 -> XtreamApiCalls.fetchSeriesInfo(apiService, u, p, null, 4, null)
                else -> XtreamApiCalls.fetchVodInfo(apiService, u, p, null, null, 4, null)
            }
            ) as T
    }
}
