/*
 * Gathers playable streams for a title from an IPTV repository and from an internal SourceFetcher,
 * and can overlay verified release languages onto the result. fetchSources passes the fetcher's
 * raw list through verifyReleaseLanguages, which reads cached language rows first, then looks up
 * the remaining ids under a time limit, and copies each matched stream with its verified
 * languages. resolveStream builds on fetchSources and reorders the result by preferred quality and
 * then by language preset. Errors other than cancellation are logged and turned into an empty or
 * unchanged list.
 */
package app.sources

import android.util.Log
import app.addons.AddonSearcher
import app.addons.DynamicAddonFetcher
import app.addons.MediaFusionFetcher
import app.api.ApiCalls
import app.tmdb.TMDBClient
import app.languages.LanguageSyncRepository
import app.settings2.AddonRepository
import app.settings2.CredentialsPrefs
import app.settings2.IptvSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException
import repository.Stream
import repository.XtreamRepository

class UnifiedSourceProvider(
    private val xtreamRepository: XtreamRepository,
    apiCalls: ApiCalls,
    componentContainer: TMDBClient,
    mediaFusionFetcher: MediaFusionFetcher,
    settingsPrefs: IptvSettings,
    dynamicAddonFetcher: DynamicAddonFetcher,
    stremioAddonFetcher: AddonSearcher,
    debridPrefs: AddonRepository,
    private val releaseLanguageRepository: LanguageSyncRepository,
    private val credentialsPrefs: CredentialsPrefs,
) {

    /**
     * Built once per provider; the addon fetchers share the same debridPrefs instance that
     * SourceFetcher itself receives.
     */
    private val sourceFetcher = SourceFetcher(
        componentContainer = componentContainer,
        mediaFusionFetcher = mediaFusionFetcher,
        settingsPrefs = settingsPrefs,
        debridPrefs = debridPrefs,
        addonFetchers = AddonFetcherBundle(
            apiCalls = apiCalls,
            dynamicAddonFetcher = dynamicAddonFetcher,
            stremioAddonFetcher = stremioAddonFetcher,
            debridPrefs = debridPrefs
        ),
        credentialsPrefs = credentialsPrefs
    )

    suspend fun fetchIptvSources(imdbId: String, title: String, tmdbId: String, contentType: String): List<Stream> {
        Log.d("UnifiedSourceProvider", "📺 Getting IPTV sources for: $title")

        return try {
            val iptvSources = xtreamRepository.vodRepository.fetchStreams(imdbId, title, tmdbId, contentType)
            iptvSources
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a cancelled caller is not handed an empty list as if the
            // fetch had merely failed.
            throw e
        } catch (e: Exception) {
            // Throws if this coroutine was cancelled while the fetch failed, so a
            // cancellation-induced error is not swallowed by the fallback below.
            currentCoroutineContext().ensureActive()
            Log.w("UnifiedSourceProvider", "⚠️ [GRACEFUL] IPTV source fetch interrupted for '$title'")
            Log.d("UnifiedSourceProvider", "   Issue: ${e.javaClass.simpleName}")
            Log.d("UnifiedSourceProvider", "💡 IPTV service will be retried on next request")

            emptyList()
        }
    }

    /**
     * Unlike fetchSources, this result does not pass through the release-language overlay.
     */
    suspend fun fetchAddonSources(imdbId: String, mediaType: String, tmdbId: String, title: String, year: String): List<Stream> {
        return coroutineScope {
            sourceFetcher.fetchAddonSources(imdbId, mediaType, tmdbId, title, year)
        }
    }

    suspend fun fetchSources(imdbId: String?, season: Int, episode: Int, title: String, year: String?, mediaType: String?): List<Stream> {
        val raw = coroutineScope {
            sourceFetcher.fetchSources(imdbId, season, episode, title, year, mediaType)
        }
        // Overlay runs after the fetch scope completes, so it sees the full list of sources.
        return verifyReleaseLanguages(raw)
    }

    /**
     * The sources of [request]'s title (a show's episode when isTv), those of the preferred
     * quality and then those carrying a preset language first.
     */
    suspend fun resolveStream(request: ResolveStreamRequest): List<Stream> {
        val mediaType = if (request.isTv) "series" else "movie"
        val sources = fetchSources(request.imdbId, request.season, request.episode, request.title, null, mediaType)
        // The match is a case-insensitive substring test, so wanted "1080p" ranks a stream with
        // resolution "1080P HDR" first. Streams with a null resolution rank as non-matches.
        // Because sorting is stable, ties keep fetch order.
        val wanted = request.preferredQualityRank.lowercase()
        return sources.sortedWith(
            compareByDescending<Stream> { it.resolution?.lowercase()?.contains(wanted) == true }
                .thenByDescending { s -> s.languages.orEmpty().any { it in request.languagePreset.languages } },
        )
    }

    /** Applies verified release-language lookups to parsed source rows. Fail-soft. */
    private suspend fun verifyReleaseLanguages(sources: List<Stream>): List<Stream> {
        // An empty list skips both repository calls.
        if (sources.isEmpty()) return sources

        // Keys are streams, so equal streams collapse into one entry that shares a single id.
        val idsByStream: Map<Stream, String> = sources.associateWith { stream -> VodUiEvent.sourceIdOf(stream.vod.stream_id) }
        val sourceIds: List<String> = idsByStream.values.toList()
        // The cache read runs on the IO dispatcher. Any failure here returns the input list
        // untouched.
        val loaded: Map<String, List<String>> = try {
            withContext(Dispatchers.IO) {
                releaseLanguageRepository.cachedLanguages(sourceIds)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("UnifiedSourceProvider", "H4 verified-language lookup failed", e)
            return sources  // fail-soft — return raw sources
        }
        val coldLookup: Map<String, List<String>> = try {
            // Only ids absent from the cache go to the slower lookup.
            val missing = sourceIds.filter { id -> !loaded.containsKey(id) }
            // Ids are sent in groups of at most 30, so 65 missing ids become chunks of 30, 30 and
            // 5.
            val chunks = missing.chunked(30)
            if (chunks.isEmpty()) {
                emptyMap()
            } else {
                // Uncached ids get a 2.5 s budget; on timeout only cached rows are used.
                withTimeoutOrNull(2500L) {
                    releaseLanguageRepository.lookupLanguages(chunks)
                } ?: emptyMap()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("UnifiedSourceProvider", "H4 verified-language lookup failed", e)
            return sources
        }
        // Union: cache rows take precedence over cold-path results.
        val lookup: Map<String, List<String>> = coldLookup + loaded
        // With no language data at all, the original list is returned without copying.
        if (lookup.isEmpty()) return sources

        var hits = 0
        val result: List<Stream> = sources.map { stream ->
            val sourceId = idsByStream[stream]
            val verifiedLangs: List<String>? = if (sourceId != null) lookup[sourceId] else null
            // A null or empty language list leaves the stream as fetched rather than clearing its
            // languages.
            if (!verifiedLangs.isNullOrEmpty()) {
                hits += 1
                stream.copy(languages = verifiedLangs)
            } else {
                stream
            }
        }
        // The hit count is the number of streams replaced, for example 12/40 when 12 of 40 streams
        // had lookup rows.
        Log.i("UnifiedSourceProvider", "H4 overlay: $hits/${sources.size} sources got verified languages")
        return result
    }

    companion object {
        private val yearPattern = Regex("""\b(?:19|20)\d{2}\b""")
    }
}
