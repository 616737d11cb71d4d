// Stand-in for a Stremio-style addon server (and an addon registry), for tests and for running the app on this
// machine: /manifest.json, /stream/{movie|series}/{id}.json, /registry.json (addon definitions with URL
// patterns) and the direct files the streams link to (/files/NAME, playable, of the file's duration_secs), all
// from its data file. Give the app http://127.0.0.1:PORT/manifest.json as a Stremio addon and
// http://127.0.0.1:PORT/registry.json as the registry.
// Given addon-tls.p12 (beside this file: a self-signed key for 127.0.0.1, which the test JVM trusts, see app/pom.xml)
// it serves HTTPS instead, as a stremio:// addon address is fetched.
package addonstub

import stubcommon.Matroska
import stubcommon.StubReply
import stubcommon.StubRequest
import stubcommon.StubServer
import java.io.File

class AddonStubServer(dataFile: File, port: Int = 0, keyStore: File? = null) : StubServer(dataFile, port, keyStore) {

    override fun handle(request: StubRequest): StubReply {
        val path = request.path
        return when {
            path == "/manifest.json" -> StubReply.json(data.get("manifest"))
            path == "/registry.json" -> StubReply.json(withBase(data.get("registry")))
            path.startsWith("/stream/") && path.endsWith(".json") -> {
                val key = path.removePrefix("/stream/").removeSuffix(".json")
                val streams = data.getAsJsonObject("streams").get(key)?.let(::withBase)
                StubReply.json(mapOf("streams" to (streams ?: emptyList<Any>())))
            }
            path.startsWith("/files/") -> data.getAsJsonObject("files").getAsJsonObject(path.removePrefix("/files/"))
                ?.let { StubReply(200, Matroska.build(it.get("duration_secs").asInt), "video/x-matroska") }
                ?: StubReply.error(404, "Not found")
            else -> StubReply.error(404, "Not found")
        }
    }

    companion object {
        /** Serves DATA_FILE on 127.0.0.1:PORT (0 = a free one) until stopped: `AddonStubServer PORT DATA_FILE [KEY_STORE]`. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = AddonStubServer(File(args[1]), args[0].toInt(), args.getOrNull(2)?.let(::File)).start()
            println("AddonStubServer serving " + server.baseUrl)
        }
    }
}
