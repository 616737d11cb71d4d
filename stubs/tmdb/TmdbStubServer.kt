// Stand-in for the TMDB web API (discover/movie and discover/tv, the calls of the debrid catalog), for
// tests and for running the app on this machine. It serves what a data file describes; nothing is canned.
package tmdb

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * Binds 127.0.0.1:[port] (0 = a free port) and serves the movies and shows of [dataFile] in pages
 * of `page_size`, filtered by `with_original_language` and sorted by `sort_by` (popularity or
 * vote_average, descending). A request without the data file's `api_key` gets 401.
 */
class TmdbStubServer(dataFile: File, port: Int = 0) {
    private val data: JsonObject = Gson().fromJson(dataFile.readText(), JsonObject::class.java)
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, """{"status_message":"${e.message}"}""")
            } finally {
                exchange.close()
            }
        }
    }

    /** The base URL the app is given as its TMDB address setting. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"
    val apiKey: String get() = data.get("api_key").asString

    fun start(): TmdbStubServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            val (k, v) = it.split('=', limit = 2)
            k to URLDecoder.decode(v, "UTF-8")
        }
        if (query["api_key"] != apiKey) {
            send(exchange, 401, """{"status_code":7,"status_message":"Invalid API key: You must be granted a valid key."}""")
            return
        }
        val list = when (exchange.requestURI.path) {
            "/discover/movie" -> data.getAsJsonArray("movies")
            "/discover/tv" -> data.getAsJsonArray("shows")
            else -> {
                send(exchange, 404, """{"status_message":"The resource you requested could not be found."}""")
                return
            }
        }
        val sortKey = query["sort_by"].orEmpty().substringBefore('.').ifEmpty { "popularity" }
        val matching = list.map { it.asJsonObject }
            .filter { item -> query["with_original_language"]?.let { item.get("original_language")?.asString == it } ?: true }
            .sortedByDescending { it.get(sortKey)?.asDouble ?: 0.0 }
        val pageSize = data.get("page_size").asInt
        val page = query["page"]?.toIntOrNull() ?: 1
        val results = JsonArray().apply { matching.drop((page - 1) * pageSize).take(pageSize).forEach(::add) }
        val body = JsonObject().apply {
            addProperty("page", page)
            add("results", results)
            addProperty("total_results", matching.size)
            addProperty("total_pages", (matching.size + pageSize - 1) / pageSize)
        }
        send(exchange, 200, body.toString())
    }

    private fun send(exchange: HttpExchange, status: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json;charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
