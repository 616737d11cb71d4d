package app.sources

import app.addons.AddonSearcher
import app.addons.DynamicAddonFetcher
import app.api.ApiCalls
import app.settings2.AddonRepository
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonDefinition
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream
import java.util.concurrent.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

/** The streams an addon answers for an episode or movie. */
typealias EpisodeStream = AddonStream

/**
 * The addon fetchers of a source lookup and what they share: at most four addon requests at once
 * ([permits]), the configured Stremio addons ([stremioSource]) and the registry addons.
 */
class AddonFetcherBundle(
    val apiCalls: ApiCalls,
    dynamicAddonFetcher: DynamicAddonFetcher,
    stremioAddonFetcher: AddonSearcher,
    private val debridPrefs: AddonRepository,
) {
    val permits = Semaphore(4)
    val sourceMutex = Mutex()
    val dynamicFetcher = dynamicAddonFetcher
    val searcher = stremioAddonFetcher
    val stremioFetcher = stremioAddonFetcher

    /** The user's Stremio addons (their manifest URLs). */
    val stremioSource = StremioSource(debridPrefs)

    class StremioSource(private val prefs: AddonRepository) {
        fun urls(): Set<String> = prefs.getStremioAddonUrls()
        fun current(): Set<String> = urls()
    }

    /** The addons of every registry URL set; a registry that fails adds none. */
    suspend fun fetchDynamicAddons(): List<AddonDefinition> {
        val single = debridPrefs.getPrefs().getString("pref_addon_registry_url", null)
        val registries = (debridPrefs.getRegistryUrls() + listOfNotNull(single)).filter { it.isNotBlank() }.distinct()
        return registries.flatMap { url ->
            try {
                dynamicFetcher.loadRegistry(url)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                emptyList()
            }
        }.distinctBy { it.name }
    }
}
