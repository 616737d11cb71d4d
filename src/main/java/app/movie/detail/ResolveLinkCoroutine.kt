/*
 * Resolves a debrid source link off the main thread while a status text is shown, then acts on the
 * result. A success starts playback through the playback context with the resolved URL. An expired
 * link shows a toast and re-submits the list of loading items. An error marks the stream not
 * cached and reapplies the current filter, then either reloads the sources with a message or shows
 * a toast and re-submits the loading items.
 */
package app.movie.detail

import android.content.Context
import android.view.View
import android.widget.Toast
import app.sources.Error as ErrorResult
import app.sources.SourceResult.Expired as ExpiredResult
import app.sources.SourceResult.Success as SuccessResult
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.CacheState
import repository.Stream

internal class ResolveLinkCoroutine(
    private val playback: VodPlaybackContext,
    private val vodInfo: XtreamVodInfo?,
    private val stream: Stream?,
    private val debridService: String?,
    private val sourceLink: String?,
    private val autoPlay: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val context: Context = playback.activity
        val statusText = playback.statusText
        val sources = playback.sourceList
        statusText.visibility = View.VISIBLE
        statusText.text = statusText.context.getString(R.string.c_resolving_debrid_link)
        // The resolve runs on the IO dispatcher, and the status text is hidden again once it
        // returns.
        val result = withContext(Dispatchers.IO) {
            playback.sourceManager.resolveDebridLink(sourceLink, debridService)
        }
        statusText.visibility = View.GONE

        when (result) {
            is SuccessResult -> {
                // The provider prefers the given debridService, then the current preference, then
                // an empty string; with a null service and a set preference, the preference is
                // used.
                val provider = debridService ?: playback.preferences.current.debridService ?: ""
                playback.play(
                    DebridMovieLaunch(
                        vodInfo, stream, result.url, provider, debridService, sourceLink,
                        false, "resolver_backed", autoPlay
                    )
                )
            }
            is ExpiredResult -> {
                Toast.makeText(context, context.getString(R.string.c_source_expired_please_refresh), Toast.LENGTH_SHORT).show()
                // The pending loading items are saved and cleared before the saved list is handed
                // to refreshItems.
                val list = sources.loadingItems
                sources.loadingItems = emptyList()
                sources.refreshItems(list)
            }
            is ErrorResult -> {
                // A null vodInfo gives a null streamId, which also rules out the reload path
                // below.
                val streamId = vodInfo?.stream_id
                sources.setCacheState(streamId, CacheState.NOT_CACHED)
                sources.applyFilter(sources.filter)
                val errorMessage = result.message
                val failureType = result.failureType
                // Retryable failure types reload the sources instead of showing a toast
                if (failureType != null && failureType.ordinal < 4 && !streamId.isNullOrBlank()) {
                    playback.showMessage(errorMessage, true)
                    playback.reloadSources(streamId)
                    // Returning here skips the long toast and the loading-item restore below.
                    return
                }
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                val list = sources.loadingItems
                sources.loadingItems = emptyList()
                sources.refreshItems(list)
            }
        }
    }
}
