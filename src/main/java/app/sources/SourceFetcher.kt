package app.sources

import android.util.Log
import app.addons.MediaFusionFetcher
import app.settings2.AddonRepository
import app.settings2.CredentialsPrefs
import app.settings2.IptvSettings
import app.tmdb.TMDBClient
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import repository.CacheState
import repository.Stream

/**
 * Finds the addon sources of a title: resolves its IMDb id, asks the registry addons, the user's
 * Stremio addons and MediaFusion at once, then the debrid API which of those torrents are cached
 * ([fetchPureFire]). Addon streams with a plain link come along as they are.
 */
class SourceFetcher(
    private val componentContainer: TMDBClient,
    mediaFusionFetcher: MediaFusionFetcher,
    private val settingsPrefs: IptvSettings,
    private val debridPrefs: AddonRepository,
    addonFetchers: AddonFetcherBundle,
    private val credentialsPrefs: CredentialsPrefs,
) {
    val bundle = addonFetchers
    val mediaFusion = mediaFusionFetcher
    val configuredStremio = addonFetchers.stremioSource

    /** [id] itself when it is an IMDb id (tt…), else the IMDb id of TMDB title [id]. */
    suspend fun resolveImdbId(id: String?, isTv: Boolean = true): String? {
        val trimmed = id?.trim().orEmpty()
        if (trimmed.startsWith("tt")) return trimmed
        if (trimmed.isEmpty()) return null
        return componentContainer.imdbId(trimmed, isTv)
    }

    /** Every addon's streams of episode [season]x[episode] ([season] 0: the movie) of [imdbId]. */
    suspend fun fetchFromAddons(imdbId: String, season: Int, episode: Int): List<AddonStream> = coroutineScope {
        val collector = EpisodeStreamCollector(imdbId, season, episode, bundle)
        val dynamic = async { safely("registry addons") { collector.collectDynamic(this) } }
        val stremio = async { safely("Stremio addons") { collector.collectStremio(this) } }
        val fusion = async { safely("MediaFusion") { mediaFusion.fetch(imdbId, season, episode) } }
        dynamic.await() + stremio.await() + fusion.await()
    }

    private suspend fun safely(what: String, block: suspend () -> List<AddonStream>): List<AddonStream> = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.w(TAG, "$what failed: ${e.javaClass.simpleName}")
        emptyList()
    }

    /** The user's debrid keys by service. */
    fun debridKeys(): Map<String, String> = listOfNotNull(
        credentialsPrefs.getRealDebridKey()?.let { "realdebrid" to it },
        credentialsPrefs.getAllDebridKey()?.let { "alldebrid" to it },
        credentialsPrefs.getTorBoxKey()?.let { "torbox" to it },
    ).filter { it.second.isNotBlank() }.toMap()

    /**
     * The debrid sources of [streams]: those the debrid API knows, cached or not, with its link,
     * plus the addon streams that carry a plain link and no torrent.
     */
    suspend fun fetchPureFire(streams: List<AddonStream>, title: String?, tmdbId: String?): List<Stream> {
        val checked = bundle.apiCalls.checkSources(title, streams, debridKeys()).map { s ->
            val found = streams.firstOrNull { VodUiEvent.normalizeInfoHash(it.infoHash) == s.infoHash }
            Stream(
                vod = Stream.link(s.infoHash, s.name, s.url),
                provider = s.provider,
                displayName = found?.source,
                cacheState = if (s.cached == true) CacheState.VERIFIED_CACHED else CacheState.UNCACHED,
                sizeBytes = s.sizeBytes,
                resolution = s.resolution,
                languages = s.languages,
                title = s.name ?: title,
                tmdbId = tmdbId,
                infoHash = s.infoHash,
                score = found?.seeders,
            )
        }
        val direct = streams.filter { it.infoHash == null && it.url?.startsWith("http") == true }.map { s ->
            Stream(
                vod = Stream.link(s.url, s.title, s.url),
                provider = s.source,
                displayName = s.source,
                hostName = runCatching { java.net.URI(s.url).host }.getOrNull(),
                sizeBytes = s.sizeBytes,
                resolution = s.quality,
                title = s.title ?: title,
                tmdbId = tmdbId,
                score = s.seeders,
            )
        }
        return checked + direct
    }

    /** [mediaType] "series"/"tv" or "movie"; without one, a [season] above 0 means a series. */
    suspend fun fetchSources(imdbId: String?, season: Int, episode: Int, title: String, year: String?, mediaType: String?): List<Stream> {
        val isTv = if (mediaType == null) season > 0 else mediaType == "series" || mediaType == "tv"
        val imdb = resolveImdbId(imdbId, isTv)
        if (imdb.isNullOrBlank()) {
            Log.w(TAG, "No IMDb id for '$title'; no addon sources")
            return emptyList()
        }
        val raw = fetchFromAddons(imdb, if (isTv) season else 0, if (isTv) episode else 0)
        Log.i(TAG, "${raw.size} addon streams for '$title'")
        if (raw.isEmpty()) return emptyList()
        return fetchPureFire(raw, title, imdbId?.takeUnless { it.startsWith("tt") })
    }

    suspend fun fetchAddonSources(imdbId: String, mediaType: String, tmdbId: String, title: String, year: String): List<Stream> =
        fetchSources(imdbId.ifBlank { tmdbId }, 0, 0, title, year, mediaType)

    companion object {
        private const val TAG = "UnifiedSourceProvider"

        fun providerLabel(source: String?): String = source?.takeIf { it.isNotBlank() } ?: "Unknown"
    }
}
