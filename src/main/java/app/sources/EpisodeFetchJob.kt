/*
 * Runs one episode stream source chosen by kind for the given IMDb id, season and episode. Dynamic
 * addons and configured Stremio addons go through an EpisodeStreamCollector inside a child
 * coroutine scope, and MediaFusion is fetched on the IO dispatcher. Each branch logs a failure and
 * turns it into an empty list, so a broken source yields no streams instead of an exception, while
 * cancellation is rethrown so the caller's coroutine still stops.
 */
package app.sources

import android.util.Log
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

// kind: 0 = dynamic addons, 1 = mediaFusion, else = configuredStremio
class EpisodeFetchJob(
    private val kind: Int, private val host: SourceFetcher,
    private val imdbId: String?, private val season: Int, private val episode: Int,
) {
    /**
     * Kind 0 selects dynamic addons, 1 selects MediaFusion, and any other value selects configured
     * Stremio addons; a failing or silent source gives an empty list.
     */
    public suspend fun run(): List<AddonStream> = when (kind) {
        0 -> try {
            // coroutineScope waits for every child the collector launches, and a child's failure
            // surfaces here, where the generic catch below handles it.
            coroutineScope { EpisodeStreamCollector(imdbId, season, episode, host.bundle).collectDynamic(this) }
        } catch (e: CancellationException) {
            // This catch comes before the Exception catch so that cancellation is passed on
            // instead of being logged and swallowed as an ordinary failure.
            throw e
        } catch (e: Exception) {
            Log.e(
                "UnifiedSourceProvider", "Dynamic addon episode providers failed: season=$season, episode=$episode, " +
                        "hasImdbId=${!imdbId.isNullOrBlank()}, error=${e.message}", e
            ); emptyList()
        }
        1 -> try {
            withContext(Dispatchers.IO) { host.mediaFusion.fetch(imdbId, season, episode) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(
                "UnifiedSourceProvider", "MediaFusion episode provider failed: season=$season, episode=$episode, " +
                        "hasImdbId=${!imdbId.isNullOrBlank()}, error=${e.message}", e
            ); Log.e("UnifiedSourceProvider", "❌ MediaFusion episode fetch failed (Safe Catch)", e); emptyList()
        }
        else -> {
            val res = host.configuredStremio.current()
            // With no configured addons the collector is never started and the branch returns an
            // empty list at once.
            if (res.isEmpty()) emptyList() else try {
                Log.e(
                    "UnifiedSourceProvider", "Using ${res.size} configured Stremio addon(s) alongside fallback episode providers"
                )
                val streams =
                    coroutineScope { EpisodeStreamCollector(imdbId, season, episode, host.bundle).collectStremio(this) }
                // An empty result is logged as a warning and a non-empty one at debug level;
                // either way the list is returned unchanged.
                if (streams.isEmpty()) Log.w(
                    "UnifiedSourceProvider",
                    "Configured Stremio episode provider returned no usable streams; continuing fallback providers: season=$season, episode=$episode, hasImdbId=${!imdbId.isNullOrBlank()}"
                )
                else
                    Log.d(
                        "UnifiedSourceProvider",
                        "Configured Stremio episode provider returned ${streams.size} usable streams; continuing fallback providers"
                    )
                streams
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.e(
                    "UnifiedSourceProvider", "Configured Stremio episode provider failed: season=$season, episode=$episode, " +
                            "hasImdbId=${!imdbId.isNullOrBlank()}, error=${e.message}", e
                ); emptyList()
            }
        }
    }
}
