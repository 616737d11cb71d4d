/*
 * Runs each resolve in three steps: it reduces the input to a lowercase info hash, builds a JSON
 * request from the hash, the optional file index, season and episode, and the service keys, then
 * maps the reply to a SourceResult. The base URL and the keys are read through lambdas on every
 * call, so changed settings apply to the next resolve. Blocking network work runs on
 * Dispatchers.IO.
 */
package app.sources

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renvalor.debridxtreamiptv.data.debrid.model.DebridFailureType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Turns a torrent (info hash or magnet) into a playable link at the user's debrid services, through the
 * addon/debrid API at [baseUrl] (`POST api/resolve`); a link the service reports gone (HTTP 410) is
 * [SourceResult.Expired].
 */
class DebridPlaybackRepository(
    private val client: OkHttpClient,
    private val baseUrl: () -> String,
    private val keys: () -> Map<String, String>,
) {
    private val gson = Gson()

    suspend fun resolve(infoHashOrMagnet: String, fileIdx: Int?, season: Int?, episode: Int?): SourceResult {
        // A bare 40-digit hex hash is tried first, then a magnet's btih topic; input that is
        // neither fails before any request.
        val hash = VodUiEvent.normalizeInfoHash(infoHashOrMagnet) ?: VodUiEvent.infoHashFromMagnet(infoHashOrMagnet)
            ?: return Error("Not a torrent: nothing to resolve", null, null)
        val keys = keys()
        // An empty key map returns before any network call.
        if (keys.isEmpty()) return Error("No debrid service is set up", DebridFailureType.AUTH_REQUIRED, null)
        val body = JsonObject().apply {
            addProperty("infoHash", hash)
            // Null optional values are left out of the JSON rather than sent as null.
            fileIdx?.let { addProperty("fileIdx", it) }
            season?.let { addProperty("season", it) }
            episode?.let { addProperty("episode", it) }
            add("keys", gson.toJsonTree(keys))
        }
        // For example, a base of "x/" still gives "x/api/resolve".
        val request = Request.Builder().url(baseUrl().trimEnd('/') + "/api/resolve")
            .post(gson.toJson(body).toRequestBody("application/json".toMediaType())).build()
        return withContext(Dispatchers.IO) {
            try {
                client.newCall(request).execute().use { response ->
                    val json = runCatching { gson.fromJson(response.body?.string(), JsonObject::class.java) }.getOrNull()
                    val url = json?.get("url")?.takeIf { !it.isJsonNull }?.asString
                    // A 2xx reply without a non-blank url becomes an Error, not Success.
                    if (response.isSuccessful && !url.isNullOrBlank()) return@use SourceResult.Success(url)
                    if (response.code == 410) return@use SourceResult.Expired
                    val type = json?.get("failureType")?.takeIf { !it.isJsonNull }?.asString
                        ?.let { name -> DebridFailureType.values().firstOrNull { it.name == name } }
                    Error(json?.get("error")?.takeIf { !it.isJsonNull }?.asString ?: "HTTP ${response.code}", type,
                        json?.get("retryAfterSeconds")?.takeIf { !it.isJsonNull }?.asLong)
                }
            } catch (e: java.io.IOException) {
                // Only IOException is caught here; other exceptions reach the caller.
                Error(e.message ?: "Network error", DebridFailureType.NETWORK, null)
            }
        }
    }
}
