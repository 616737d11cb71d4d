package api

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The addon/debrid source API (Retrofit; base URL from [ServiceHosts.addonBaseUrl]): given the torrents
 * the addons found, it answers which are cached at the user's debrid services and their links.
 */
interface AddonService {
    @POST("api/sources")
    suspend fun checkSources(@Body request: SourceCheckRequest): SourceCheckResponse
}

data class SourceCheckItem(val infoHash: String, val fileIdx: Int?, val name: String?, val sizeBytes: Long?, val addon: String?)

/** [keys] maps a debrid service name ("realdebrid", "alldebrid", "torbox") to the user's key. */
data class SourceCheckRequest(val title: String?, val items: List<SourceCheckItem>, val keys: Map<String, String>)

data class CheckedSource(
    val infoHash: String?,
    val provider: String?,
    val cached: Boolean?,
    val url: String?,
    val name: String?,
    val sizeBytes: Long?,
    val resolution: String?,
    val languages: List<String>?,
)

data class SourceCheckResponse(val sources: List<CheckedSource>?)
