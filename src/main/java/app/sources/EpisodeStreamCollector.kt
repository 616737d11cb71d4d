/*
 * Gathers the streams for one episode from two kinds of addon. It launches one coroutine per addon
 * in the caller's scope and flattens the results in launch order. Both paths draw on the same
 * permit pool, so dynamic and Stremio fetches together are throttled by it. A blank episode id
 * ends either path before any addon lookup.
 */
package app.sources

import android.util.Log
import app.util.redactUrl
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonDefinition
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.withPermit

/**
 * Launches the dynamic and Stremio episode fetches concurrently and awaits
 * them. Each fetch holds a permit of [AddonFetcherBundle.permits]; a failing
 * addon is logged by exception type only and contributes no streams, while
 * cancellation is passed on.
 */
internal class EpisodeStreamCollector(
    private val episodeId: String?,
    private val season: Int,
    private val episode: Int,
    private val repository: AddonFetcherBundle,
) {
    suspend fun collectDynamic(scope: CoroutineScope): List<EpisodeStream> {
        if (episodeId.isNullOrBlank()) return emptyList()
        val addons = repository.fetchDynamicAddons()
        if (addons.isEmpty()) return emptyList()
        Log.d(TAG, "Launching ${addons.size} dynamic scrapers for episode id=${episodeId.trim().let { if (it.isEmpty()) "missing" else "<redacted-hash>(length=${it.length})" }} S${season}E$episode")
        // awaitAll keeps list order, so addons yielding 2 and 0 streams give those 2 streams in
        // addon order. Any uncaught failure would cancel the rest, which is why each fetch catches
        // its own errors.
        return addons
            .map { definition ->
                scope.async { fetchDynamicEpisode(definition) }
            }
            .awaitAll()
            .flatten()
            .also { Log.d(TAG, "✅ Dynamic scrapers returned ${it.size} total episode streams") }
    }

    suspend fun collectStremio(scope: CoroutineScope): List<EpisodeStream> {
        if (episodeId.isNullOrBlank()) return emptyList()
        val urls = repository.stremioSource.urls().toList()
        // An empty URL list returns early without launching any coroutines.
        if (urls.isEmpty()) return emptyList()
        return urls
            .map { url -> scope.async { fetchStremioEpisode(url) } }
            .awaitAll()
            .flatten()
    }

    private suspend fun fetchDynamicEpisode(definition: AddonDefinition): List<EpisodeStream> =
        repository.permits.withPermit {
            try {
                repository.dynamicFetcher
                    .fetch(definition, episodeId, season, episode)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                // Only the exception class is logged, which keeps its message out of the logs.
                Log.w(TAG, "Dynamic [${definition.name}] episode failed: error=${error.javaClass.simpleName}")
                emptyList()
            }
        }

    private suspend fun fetchStremioEpisode(url: String): List<EpisodeStream> =
        repository.permits.withPermit {
            try {
                repository.searcher.search(url, episodeId, season, episode)
            } catch (error: CancellationException) {
                throw error
            } catch (error: Exception) {
                Log.w(TAG, "Stremio episode addon failed: url=${url.redactUrl()}, error=${error.javaClass.simpleName}")
                emptyList()
            }
        }

    private companion object {
        const val TAG = "UnifiedSourceProvider"
    }
}
