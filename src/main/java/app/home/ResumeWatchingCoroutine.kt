/*
 * A suspend callback that resumes a continue-watching item, choosing the route by the ordinal of
 * its content type. Ordinals 1 and 3 resume through the router with an options bundle, and ordinal
 * 2 resumes directly. Any other ordinal is logged and reported as unsupported without throwing.
 */
package app.home

import android.content.Context
import android.util.Log
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import kotlinx.coroutines.CoroutineScope

internal class ResumeWatchingCoroutine(
    private val item: ContinueWatchingItem,
    private val host: HomeRouter,
    private val safeReload: HomeViewModel,
    private val context: Context,
    private val debugLog: String,
    private val safeLoadEpisode: Boolean,
    private val safeLoadMovies: Boolean,
    private val safeLoadSeries: Boolean,
    private val safeLoadRecent: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Branches follow the declaration order of ContentType
        when (item.contentType.ordinal) {
            1, 3 -> {
                // The debug label and the four load flags are used only on this path; the other
                // branches ignore them.
                val options = ResumeOptions(debugLog, safeLoadEpisode, safeLoadMovies, safeLoadSeries, safeLoadRecent)
                host.resumeWithOptions(safeReload, context, item, options)
            }
            2 -> host.resumeItem(item)
            else -> {
                Log.w("HISTORY_DEBUG", "Unsupported content type for resume: " + item.contentType)
                host.reportUnsupported("resume type=" + item.contentType)
            }
        }
    }
}
