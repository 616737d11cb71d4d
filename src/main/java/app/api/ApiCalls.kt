package app.api

import api.AddonService
import api.CheckedSource
import api.SourceCheckItem
import api.SourceCheckRequest
import app.sources.VodUiEvent
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream

/** The calls made on the addon/debrid source API. */
class ApiCalls(private val service: AddonService) {

    /**
     * Asks which of [streams] the debrid services in [keys] hold; streams without an info hash (in the
     * stream or its magnet) are not sent. No key or nothing to ask gives an empty list without a call.
     */
    suspend fun checkSources(title: String?, streams: List<AddonStream>, keys: Map<String, String>): List<CheckedSource> {
        val items = streams.mapNotNull { stream ->
            val hash = VodUiEvent.normalizeInfoHash(stream.infoHash) ?: VodUiEvent.infoHashFromMagnet(stream.magnet)
            hash?.let { SourceCheckItem(it, stream.extras?.get("fileIdx")?.toIntOrNull(), stream.title, stream.sizeBytes, stream.source) }
        }.distinctBy { it.infoHash to it.fileIdx }
        if (items.isEmpty() || keys.isEmpty()) return emptyList()
        return service.checkSources(SourceCheckRequest(title, items, keys)).sources.orEmpty()
    }
}
