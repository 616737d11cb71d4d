package app.sources

import android.util.Log
import app.util.redactUrl
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonDefinition
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream
import java.util.concurrent.CancellationException

/**
 * Routes movie source calls through the bundle's shared mutex.
 *
 * Each function:
 * - Locks the bundle's mutex before fetching and unlocks it afterwards.
 * - Delegates to the underlying fetcher.
 * - Swallows movie-fetch failures other than cancellation into an empty list so the
 *   caller sees "no results from this provider".
 */
internal class MovieSourceFetch(private val bundle: AddonFetcherBundle) {

    /**
     * Calls sharing the bundle's mutex run one at a time.
     */
    suspend fun fetchDynamic(
        definition: AddonDefinition,
        filmId: String
    ): List<AddonStream> {
        val gate = bundle.sourceMutex
        // Locking happens before try, so finally only unlocks a mutex this call actually holds;
        // cancellation while waiting exits without unlocking.
        gate.lock()
        try {
            return bundle.dynamicFetcher.fetchMovieSources(
                definition = definition,
                filmId = filmId
            )
        } catch (ce: CancellationException) {
            // Cooperative cancellation must propagate so outer scopes can unwind cleanly.
            throw ce
        } catch (e: Exception) {
            Log.w("UnifiedSourceProvider", "Dynamic [${definition.name}] movie failed: error=${e.javaClass.simpleName}")
            return emptyList()
        } finally {
            gate.unlock()
        }
    }

    suspend fun fetchStremio(
        baseUrl: String,
        imdbId: String
    ): List<AddonStream> {
        val gate = bundle.sourceMutex
        gate.lock()
        try {
            return bundle.stremioFetcher.fetchMovieSources(
                baseUrl = baseUrl,
                imdbId = imdbId
            )
        } catch (ce: CancellationException) {
            // Rethrown ahead of the generic catch, which would otherwise turn cancellation into an
            // empty list.
            throw ce
        } catch (e: Exception) {
            // Only the exception class and a redacted URL are logged, not the message.
            Log.w("UnifiedSourceProvider", "Stremio movie addon failed: url=${baseUrl.redactUrl()}, error=${e.javaClass.simpleName}")
            return emptyList()
        } finally {
            gate.unlock()
        }
    }

}
