package app.sources

import android.util.Log

import app.player.EpisodeLoadJob

import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream

import grouping.StreamGrouper

import coroutines.CoroutineBuilders
import coroutines.CoroutineScope

import java.util.concurrent.CancellationException

/**
 * Fetches sources for one episode. Every failure returns an empty list; only cancellation
 * propagates.
 */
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
        // The label never contains the ID itself.
        var seriesIdLabel = if (trimmedSeriesId.isEmpty()) "missing" else "<redacted-hash>(length=${trimmedSeriesId.length})"
        Log.d("UnifiedSourceProvider", "getSeriesEpisodeSources called: titlePresent=" + (!title.isNullOrBlank()) + ", season=" + season + ", episode=" + episode + ", seriesId=" + seriesIdLabel)
        try {
            // Order: resolve the IMDb ID, try the providers, then group addon streams and send
            // them to PureFire.
            if (!this.seriesId.isNullOrBlank()) {
                var imdbId = repository.resolveImdbId(seriesId)
                if (imdbId.isNullOrBlank()) {
                    Log.w("UnifiedSourceProvider", "Could not resolve IMDb ID for series=${seriesIdLabel}. Aborting source fetch.")
                    return emptyList<AddonStream>()
                }
                var episodeRequest = EpisodeSourceRequest(season, episode, imdbId, title, yearHint, extraHint)
                var episodeProviderSources = repository.fetchFromProviders(episodeRequest)
                // Any non-null provider result, even an empty one, is returned as is. Grouping and
                // PureFire are then skipped.
                if (episodeProviderSources != null) {
                    return episodeProviderSources
                }
                Log.e("UnifiedSourceProvider", "\ud83d\ude80 Fetching episode sources from Torrentio & MediaFusion for IMDb ID: $imdbId")
                @Suppress("UNCHECKED_CAST")
                var rawSources = CoroutineBuilders.runInScope(EpisodeLoadJob(episodeRequest, repository, null)) as List<AddonStream>
                // For example, 10 raw streams may become 4 groups. Only each group's primary goes
                // to PureFire.
                var groupedSources = StreamGrouper.group(rawSources, repository::addonReliability)
                Log.i("UnifiedSourceProvider", "H1 grouping (episode): ${rawSources.size} streams \u2192 ${groupedSources.size} files (${groupedSources.count { it.alternates.isNotEmpty() }} with alternates)")
                var playableSources = groupedSources.map { it.primary }
                var debridSources = repository.fetchPureFire(playableSources)
                if (debridSources.isNotEmpty()) {
                    Log.e("UnifiedSourceProvider", "\u2705 PureFire API returned ${debridSources.size} sources for Episode")
                    var providerBreakdown = debridSources.groupBy { it.source }
                    Log.e("UnifiedSourceProvider", "Provider breakdown (episode):")
                    for ((source, streams) in providerBreakdown) {
                        Log.e("UnifiedSourceProvider", "   - ${SourceFetcher.providerLabel(source)}: ${streams.size} sources")
                    }
                    // Alternates are reattached to the PureFire results, keyed by their primary.
                    return SourceResults.withAlternates(debridSources, title, StreamGrouper.alternatesByPrimary(groupedSources))
                }
                Log.e("UnifiedSourceProvider", "\ud83d\udced [NO-SOURCES] PureFire API returned no sources for Episode")
                return emptyList<AddonStream>()
            }
            Log.e("UnifiedSourceProvider", "\u26a0\ufe0f Cannot get debrid sources: series ID is null or blank")
            return emptyList<AddonStream>()
        } catch (e: CancellationException) {
            throw e

        } catch (e: Exception) {

            // Throws if the scope was cancelled meanwhile, so a cancelled job is not logged and
            // returned as a graceful empty list.
            CoroutineBuilders.ensureActive(scope.coroutineContext)

            Log.e("UnifiedSourceProvider", "\u26a0\ufe0f [GRACEFUL] PureFire source fetch interrupted for Episode", e)
            return emptyList<AddonStream>()
        }
    }
}
