// Stand-in for an Xtream-codes IPTV server (player_api.php, xmltv.php and the stream paths), for tests
// and for running the app on this machine. It serves what a data file describes; nothing is canned.
package xtream

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import stubcommon.Matroska
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Binds 127.0.0.1:[port] (0 = a free port) and serves the data file [dataFile]: users, categories,
 * live channels, movies, series with seasons and episodes, and a guide whose times are minutes
 * relative to the server's start.
 */
class XtreamStubServer(private val dataFile: File, port: Int = 0) {
    private val data: JsonObject = Gson().fromJson(dataFile.readText(), JsonObject::class.java)
    private val startedAt = System.currentTimeMillis() / 60_000 * 60_000
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                send(exchange, 500, "text/plain", (e.message ?: "error").toByteArray())
            } finally {
                exchange.close()
            }
        }
    }

    val port: Int = server.address.port
    private var stopped = false

    /** The base URL the app is given as its server setting. */
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    fun start(): XtreamStubServer = apply { server.start() }

    fun stop() {
        if (!stopped) server.stop(0)
        stopped = true
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = parseQuery(exchange.requestURI.rawQuery)
        when {
            path == "/player_api.php" -> playerApi(exchange, query)
            path == "/xmltv.php" -> {
                if (user(query["username"], query["password"]) == null) return send(exchange, 401, "text/plain", "Unauthorized".toByteArray())
                send(exchange, 200, "application/xml", xmltv().toByteArray())
            }
            else -> stream(exchange, path)
        }
    }

    private fun playerApi(exchange: HttpExchange, q: Map<String, String>) {
        val user = user(q["username"], q["password"])
        val action = q["action"]
        if (user == null) {
            // Like the real panels: a sign-in with wrong credentials answers auth 0, the rest 401.
            if (action == null || action == "login") {
                return json(exchange, JsonObject().apply { add("user_info", JsonObject().apply { addProperty("auth", 0) }) })
            }
            return send(exchange, 401, "text/plain", "Unauthorized".toByteArray())
        }
        val categoryId = q["category_id"]
        val body: JsonElement = when (action) {
            null, "login" -> login(user)
            "get_live_categories" -> array("live_categories")
            "get_vod_categories" -> array("vod_categories")
            "get_series_categories" -> array("series_categories")
            "get_live_streams" -> byCategory(array("live_streams"), categoryId)
            "get_vod_streams" -> byCategory(array("vod_streams").map { without(it.asJsonObject, "info") }, categoryId)
            "get_series" -> byCategory(array("series").map { without(it.asJsonObject, "seasons", "episodes") }, categoryId)
            "get_vod_info" -> vodInfo(q["vod_id"]) ?: JsonArray()
            "get_series_info" -> seriesInfo(q["series_id"]) ?: JsonArray()
            "get_short_epg" -> shortEpg(q["stream_id"], q["limit"]?.toIntOrNull() ?: 4)
            else -> JsonArray()
        }
        json(exchange, body)
    }

    private fun user(name: String?, password: String?): JsonObject? =
        array("users").map { it.asJsonObject }.firstOrNull {
            it["username"].asString == name && it["password"].asString == password
        }

    private fun login(user: JsonObject) = JsonObject().apply {
        add("user_info", user.deepCopy().apply { addProperty("auth", 1) })
        add("server_info", JsonObject().apply {
            addProperty("url", "127.0.0.1")
            addProperty("port", port.toString())
            addProperty("server_protocol", "http")
            addProperty("timezone", "UTC")
            addProperty("timestamp_now", System.currentTimeMillis() / 1000)
        })
    }

    private fun array(key: String): JsonArray = data.getAsJsonArray(key) ?: JsonArray()

    private fun byCategory(items: Iterable<JsonElement>, categoryId: String?) = JsonArray().apply {
        items.filter { categoryId == null || it.asJsonObject["category_id"]?.asString == categoryId }.forEach(::add)
    }

    private fun without(item: JsonObject, vararg keys: String) = item.deepCopy().apply { keys.forEach { remove(it) } }

    private fun vodInfo(id: String?): JsonObject? {
        val movie = array("vod_streams").map { it.asJsonObject }.firstOrNull { it["stream_id"].asString == id } ?: return null
        return JsonObject().apply {
            add("info", movie["info"] ?: JsonObject())
            add("movie_data", without(movie, "info"))
        }
    }

    private fun seriesInfo(id: String?): JsonObject? {
        val series = array("series").map { it.asJsonObject }.firstOrNull { it["series_id"].asString == id } ?: return null
        return JsonObject().apply {
            add("seasons", series["seasons"] ?: JsonArray())
            add("info", without(series, "seasons", "episodes"))
            add("episodes", series["episodes"] ?: JsonObject())
        }
    }

    /** Programmes of the guide, each as (channel, start ms, stop ms, entry). */
    private fun programmes(): List<Triple<Long, Long, JsonObject>> = array("guide").map { it.asJsonObject }.map {
        val start = startedAt + it["start_min"].asLong * 60_000
        Triple(start, start + it["duration_min"].asLong * 60_000, it)
    }

    private fun shortEpg(streamId: String?, limit: Int): JsonObject {
        val channel = array("live_streams").map { it.asJsonObject }
            .firstOrNull { it["stream_id"].asString == streamId }?.get("epg_channel_id")?.asString
        val now = System.currentTimeMillis()
        val listings = JsonArray()
        programmes().filter { it.third["channel"].asString == channel && it.second > now }
            .sortedBy { it.first }.take(limit).forEach { (start, stop, p) ->
                listings.add(JsonObject().apply {
                    addProperty("epg_id", channel)
                    addProperty("channel_id", channel)
                    addProperty("title", b64(p["title"].asString))
                    addProperty("description", b64(p["desc"]?.asString ?: ""))
                    addProperty("start", plain.format(Date(start)))
                    addProperty("end", plain.format(Date(stop)))
                    addProperty("start_timestamp", start / 1000)
                    addProperty("stop_timestamp", stop / 1000)
                })
            }
        return JsonObject().apply { add("epg_listings", listings) }
    }

    /**
     * The guide as XMLTV. A provider merges several upstream guides, each keeping its own XML
     * declaration; the data file's "guide_sources" says how many, and each source carries its
     * share of the channels.
     */
    private fun xmltv(): String {
        val channels = array("live_streams").mapNotNull { it.asJsonObject["epg_channel_id"]?.asString }.distinct()
        val sources = (data["guide_sources"]?.asInt ?: 1).coerceAtLeast(1)
        val sb = StringBuilder()
        channels.chunked((channels.size + sources - 1) / sources).forEachIndexed { index, part ->
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
            if (index == 0) sb.append("<tv generator-info-name=\"xtream-stub\">\n")
            for (c in part) sb.append("  <channel id=\"").append(esc(c)).append("\"><display-name>").append(esc(c)).append("</display-name></channel>\n")
            for ((start, stop, p) in programmes().filter { it.third["channel"].asString in part }) {
                sb.append("  <programme start=\"").append(xmltvTime.format(Date(start))).append(" +0000\" stop=\"")
                    .append(xmltvTime.format(Date(stop))).append(" +0000\" channel=\"").append(esc(p["channel"].asString)).append("\">")
                    .append("<title>").append(esc(p["title"].asString)).append("</title>")
                p["desc"]?.let { sb.append("<desc>").append(esc(it.asString)).append("</desc>") }
                p["category"]?.let { sb.append("<category>").append(esc(it.asString)).append("</category>") }
                sb.append("</programme>\n")
            }
        }
        return sb.append("</tv>\n").toString()
    }

    /**
     * /live|movie|series/USER/PASS/ID.EXT: a live channel is a few bytes of a transport stream; a
     * movie or an episode is a playable Matroska file of the programme's length (its info's
     * duration_secs) with two audio tracks, English and French (a second of silence each).
     */
    private fun stream(exchange: HttpExchange, path: String) {
        val parts = path.trim('/').split('/')
        if (parts.size != 4 || parts[0] !in setOf("live", "movie", "series")) return send(exchange, 404, "text/plain", "Not found".toByteArray())
        if (user(parts[1], parts[2]) == null) return send(exchange, 401, "text/plain", "Unauthorized".toByteArray())
        val id = parts[3].substringBeforeLast('.')
        val known = when (parts[0]) {
            "live" -> array("live_streams").any { it.asJsonObject["stream_id"].asString == id }
            "movie" -> array("vod_streams").any { it.asJsonObject["stream_id"].asString == id }
            else -> array("series").any { s ->
                s.asJsonObject["episodes"]?.asJsonObject?.entrySet()?.any { (_, eps) -> eps.asJsonArray.any { it.asJsonObject["id"].asString == id } } == true
            }
        }
        if (!known) return send(exchange, 404, "text/plain", "Not found".toByteArray())
        // Live answers one 188-byte packet with only its 0x47 sync byte set, where a real panel
        // streams the channel without end.
        if (parts[3].endsWith(".ts") || parts[0] == "live") return send(exchange, 200, "video/mp2t", ByteArray(188).also { it[0] = 0x47 })
        send(exchange, 200, "video/x-matroska", Matroska.build(durationSecs(parts[0], id)))
    }

    private fun durationSecs(kind: String, id: String): Int {
        val entries = if (kind == "movie") array("vod_streams").map { it.asJsonObject }
        else array("series").flatMap { s -> s.asJsonObject["episodes"]?.asJsonObject?.entrySet()?.flatMap { (_, eps) -> eps.asJsonArray.map { it.asJsonObject } }.orEmpty() }
        val entry = entries.firstOrNull { (it["stream_id"] ?: it["id"]).asString == id }
        return entry?.get("info")?.asJsonObject?.get("duration_secs")?.asInt ?: 60
    }

    private fun json(exchange: HttpExchange, body: JsonElement) = send(exchange, 200, "application/json", body.toString().toByteArray())

    private fun send(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
        val k = it.substringBefore('=')
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    private val xmltvTime = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val plain = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    companion object {
        /** java -cp ... xtream.XtreamStubServer [port] [data file] */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: 8080
            val file = File(args.getOrNull(1) ?: "stubs/xtream/xtream-data.json")
            val server = XtreamStubServer(file, port).start()
            println("Xtream stand-in serving ${file.path} at ${server.baseUrl}")
        }
    }
}
