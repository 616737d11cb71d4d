/*
 * Runs as a suspend lambda over a coroutine scope and returns the addon streams for one series
 * episode. It logs the request with only the length of the series ID. It resolves the series ID to
 * an IMDb ID through the repository, then asks the repository's fetchFromAddons for the season and
 * episode. Missing IDs and ordinary failures produce an empty list, while cancellation is passed
 * on.
 */
package app.sources

import android.util.Log

import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive

import java.util.concurrent.CancellationException

class EpisodeSourceFetchCoroutine(
    val title: String?,
    val season: Int,
    val episode: Int,
    val seriesId: String?,
    val repository: SourceFetcher,
    val yearHint: String?,
    val extraHint: String?
) : suspend (CoroutineScope) -> List<AddonStream>? {
    override suspend fun invoke(scope: CoroutineScope): List<AddonStream>? {
        // The series ID is only logged as its length.
        var trimmedSeriesId = seriesId?.trim() ?: ""
        // For example, " ab12 " trims to length 4 and logs "<redacted-hash>(length=4)"; a null or
        // blank ID logs "missing".
        var seriesIdLabel = if (trimmedSeriesId.isEmpty()) "missing" else "<redacted-hash>(length=${trimmedSeriesId.length})"
        Log.d("UnifiedSourceProvider", "getSeriesEpisodeSources called: titlePresent=" + (!title.isNullOrBlank()) + ", season=" + season + ", episode=" + episode + ", seriesId=" + seriesIdLabel)
        try {
            // Order: resolve the IMDb ID, then ask the addons.
            if (!this.seriesId.isNullOrBlank()) {
                // The untrimmed seriesId is passed, not the trimmed copy used for logging.
                var imdbId = repository.resolveImdbId(seriesId)
                if (imdbId.isNullOrBlank()) {
                    Log.w("UnifiedSourceProvider", "Could not resolve IMDb ID for series=${seriesIdLabel}. Aborting source fetch.")
                    return emptyList<AddonStream>()
                }
                Log.e("UnifiedSourceProvider", "\ud83d\ude80 Fetching episode sources from Torrentio & MediaFusion for IMDb ID: $imdbId")
                // The current lookup (SourceFetcher, through EpisodeStreamCollector and MediaFusion)
                // asks every addon for the episode.
                return repository.fetchFromAddons(imdbId, season, episode)
            }
            Log.e("UnifiedSourceProvider", "\u26a0\ufe0f Cannot get debrid sources: series ID is null or blank")
            return emptyList<AddonStream>()
        } catch (e: CancellationException) {
            throw e

        } catch (e: Exception) {

            // If the scope's job was cancelled, this throws CancellationException, so that failure
            // ends the coroutine rather than returning an empty list.
            scope.coroutineContext.ensureActive()

            Log.e("UnifiedSourceProvider", "\u26a0\ufe0f [GRACEFUL] PureFire source fetch interrupted for Episode", e)
            return emptyList<AddonStream>()
        }
    }
}
