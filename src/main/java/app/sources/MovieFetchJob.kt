/*
 * Fetches movie streams from one source chosen by kind, in the same way as the episode job. Kind 0
 * runs the dynamic addon collector and any other kind asks MediaFusion on the IO dispatcher; both
 * pass season and episode as 0. Failures are logged with whether a title and IMDb id were present
 * and become an empty list, while cancellation is rethrown.
 */
package app.sources

import android.util.Log
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

// kind: 0 = dynamic addons, else = mediaFusion
class MovieFetchJob(private val kind: Int, private val host: SourceFetcher, private val imdbId: String?, private val title: String?) {
    public suspend fun run(): List<AddonStream> = when (kind) {
        0 -> try {
            // A season and episode of 0 are the values this job passes when it asks for a movie.
            coroutineScope { EpisodeStreamCollector(imdbId, 0, 0, host.bundle).collectDynamic(this) }
        } catch (e: CancellationException) {
            // This must stay ahead of the Exception catch, which would otherwise swallow coroutine
            // cancellation.
            throw e
        } catch (e: Exception) {
            Log.e(
                "UnifiedSourceProvider", "Dynamic addon movie providers failed: titlePresent=${!title.isNullOrBlank()}, " +
                        "hasImdbId=${!imdbId.isNullOrBlank()}, error=${e.message}", e
            ); emptyList()
        }
        else -> try {
            withContext(Dispatchers.IO) { host.mediaFusion.fetch(imdbId, 0, 0) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(
                "UnifiedSourceProvider", "MediaFusion movie provider failed: titlePresent=${!title.isNullOrBlank()}, " +
                        "hasImdbId=${!imdbId.isNullOrBlank()}, error=${e.message}", e
            ); Log.e("UnifiedSourceProvider", "❌ MediaFusion fetch failed (Safe Catch)", e); emptyList()
        }
    }
}
