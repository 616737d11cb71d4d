package app.addons

import api.AddonService
import app.settings2.AddonRepository
import com.google.gson.Gson
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream

/** MediaFusion: a Stremio addon whose manifest URL is the `media_fusion_url` setting. */
class MediaFusionFetcher(private val service: AddonService, private val addonRepository: AddonRepository) {
    private val searcher = AddonSearcher(Gson())

    /** Streams of a movie ([season] 0) or an episode; none while MediaFusion is not set up. */
    suspend fun fetch(imdbId: String?, season: Int, episode: Int): List<AddonStream> {
        val url = addonRepository.getMediaFusionUrl()?.takeIf { it.isNotBlank() } ?: return emptyList()
        return searcher.search(url, imdbId, season, episode).map { it.copy(source = "MediaFusion") }
    }
}
