// Stand-in for the addon/debrid source API that api.AddonService and app.sources.DebridPlaybackRepository call
// (which torrents the user's debrid services hold, and their links), for tests and for running the app on this
// machine: POST /api/sources, POST /api/resolve and the links it hands out (/dl/HASH/FILE), from its data file
// (the accepted keys per service and the torrents each holds; a link is a playable file of its torrent's
// duration_secs, and a torrent marked expired has a link that is gone, HTTP 410). Give the app http://127.0.0.1:PORT/.
package debridstub

import com.google.gson.Gson
import com.google.gson.JsonObject
import stubcommon.Matroska
import stubcommon.StubReply
import stubcommon.StubRequest
import stubcommon.StubServer
import java.io.File

class DebridStubServer(dataFile: File, port: Int = 0) : StubServer(dataFile, port) {
    private val gson = Gson()

    /** The first service whose key in [body] is one the data file accepts. */
    private fun service(body: JsonObject): String? {
        val keys = body.getAsJsonObject("keys") ?: return null
        val accepted = data.getAsJsonObject("keys")
        return keys.keySet().firstOrNull { s -> accepted.get(s)?.asString == keys.get(s)?.asString }
    }

    private fun torrent(hash: String?) = list("torrents").firstOrNull { it.get("infoHash").asString.equals(hash, true) }

    override fun handle(request: StubRequest): StubReply {
        val path = request.path
        if (path.startsWith("/dl/")) {
            val known = torrent(path.split('/').getOrNull(2))
            return if (known?.get("expired")?.asBoolean == true) StubReply.error(410, "Link expired")
            else StubReply(200, Matroska.build(known?.get("duration_secs")?.asInt ?: 60), "video/x-matroska")
        }
        if (request.method != "POST") return StubReply.error(404, "Not found")
        val body = gson.fromJson(request.body, JsonObject::class.java) ?: JsonObject()
        val service = service(body) ?: return StubReply.json(mapOf("error" to "Invalid debrid key", "failureType" to "AUTH_REQUIRED"), 401)
        return when (path) {
            "/api/sources" -> StubReply.json(mapOf("sources" to body.getAsJsonArray("items").map { it.asJsonObject }.map { item ->
                val hash = item.get("infoHash").asString.lowercase()
                val known = torrent(hash)
                val cached = known?.getAsJsonArray("cachedAt")?.any { it.asString == service } == true
                mapOf(
                    "infoHash" to hash, "provider" to service, "cached" to cached,
                    "url" to if (cached) "${request.base}dl/$hash/${item.get("fileIdx")?.asInt ?: 0}" else null,
                    "name" to (known?.get("name")?.asString ?: item.get("name")?.asString),
                    "sizeBytes" to (known?.get("sizeBytes")?.asLong ?: item.get("sizeBytes")?.asLong),
                    "resolution" to known?.get("resolution")?.asString,
                    "languages" to known?.getAsJsonArray("languages")?.map { it.asString },
                )
            }))
            "/api/resolve" -> {
                val hash = body.get("infoHash")?.asString
                val known = torrent(hash)
                if (known?.get("expired")?.asBoolean == true) {
                    StubReply.json(mapOf("error" to "Link expired"), 410)
                } else if (known?.getAsJsonArray("cachedAt")?.any { it.asString == service } == true) {
                    StubReply.json(mapOf("url" to "${request.base}dl/${hash!!.lowercase()}/${body.get("fileIdx")?.asInt ?: 0}"))
                } else {
                    StubReply.json(mapOf("error" to "Not cached at $service", "failureType" to "NOT_CACHED"), 404)
                }
            }
            else -> StubReply.error(404, "Not found")
        }
    }

    companion object {
        /** Serves DATA_FILE on 127.0.0.1:PORT (0 = a free one) until stopped: `DebridStubServer PORT DATA_FILE`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = DebridStubServer(File(args[1]), args[0].toInt()).start()
            println("DebridStubServer serving " + server.baseUrl)
        }
    }
}
