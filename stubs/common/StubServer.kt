// Shared base of the replacement servers under stubs/ (TMDB, Stremio-style addon, debrid resolver): a JDK HTTP
// (or, given a key store, HTTPS) server bound to 127.0.0.1 that hands each request to its server's handler. It
// stands in for nothing itself.
package stubcommon

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/** One request: its method, path, query parameters and body. */
class StubRequest(val method: String, val path: String, val query: Map<String, String>, val body: String, val base: String)

/** A reply: status and body (JSON unless [contentType] says otherwise). */
class StubReply(val status: Int, val body: ByteArray, val contentType: String = "application/json") {
    companion object {
        fun json(element: Any?, status: Int = 200) = StubReply(status, Gson().toJson(element).toByteArray())
        fun error(status: Int, message: String) = json(mapOf("status_message" to message, "error" to message), status)
    }
}

/**
 * Binds 127.0.0.1:[port] (0 = a free port) and serves [handler] over the data file [dataFile], read at
 * the start; over HTTPS with the key of [keyStore] (PKCS12, password `stand-in`) when one is given.
 * [baseUrl] is the address to give the app.
 */
abstract class StubServer(dataFile: File, port: Int, keyStore: File? = null) {
    protected val data: JsonObject = Gson().fromJson(dataFile.readText(), JsonObject::class.java)
    private val server: HttpServer = if (keyStore == null) HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        else HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0).apply { httpsConfigurator = HttpsConfigurator(tls(keyStore)) }
    val port: Int = server.address.port
    val baseUrl: String get() = (if (server is HttpsServer) "https" else "http") + "://127.0.0.1:$port/"

    init {
        server.createContext("/") { exchange -> serve(exchange) }
    }

    protected abstract fun handle(request: StubRequest): StubReply

    private fun serve(exchange: HttpExchange) {
        try {
            val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val (k, v) = (it.split('=', limit = 2) + "").take(2)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val reply = try {
                handle(StubRequest(exchange.requestMethod, exchange.requestURI.path, query, body, baseUrl))
            } catch (e: Exception) {
                StubReply.error(500, e.message ?: "error")
            }
            exchange.responseHeaders.add("Content-Type", reply.contentType)
            exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
        } finally {
            exchange.close()
        }
    }

    /** The data file's [key] array as a list of objects. */
    protected fun list(key: String, from: JsonObject = data): List<JsonObject> =
        from.getAsJsonArray(key)?.map { it.asJsonObject }.orEmpty()

    /** [element] with every `{base}` in its strings replaced by [baseUrl]. */
    protected fun withBase(element: JsonElement): JsonElement =
        Gson().fromJson(Gson().toJson(element).replace("{base}", baseUrl), JsonElement::class.java)

    private fun tls(keyStore: File): SSLContext {
        val password = "stand-in".toCharArray()
        val keys = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, password) } }
        val managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, password) }
        return SSLContext.getInstance("TLS").apply { init(managers.keyManagers, null, null) }
    }

    fun start() = apply { server.start() }
    fun stop() = server.stop(0)
}
