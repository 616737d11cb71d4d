package app.addons

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.TimeUnit

/** Asks a Stremio addon (its manifest URL) for the streams of a movie or an episode. */
class AddonSearcher(private val gson: Gson) {

    /** Streams of episode [season]x[episode] of [imdbId]; [season] 0 or less asks for the movie. */
    suspend fun search(manifestUrl: String, imdbId: String?, season: Int, episode: Int): List<AddonStream> {
        if (imdbId.isNullOrBlank()) return emptyList()
        val path = if (season > 0) "stream/series/$imdbId:$season:$episode.json" else "stream/movie/$imdbId.json"
        return fetchStreams(gson, addonBase(manifestUrl) + path, addonName(manifestUrl))
    }

    suspend fun fetchMovieSources(baseUrl: String, imdbId: String): List<AddonStream> = search(baseUrl, imdbId, 0, 0)

    companion object {
        internal val client: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build()

        private val quality = Regex("""\b(2160p|4k|1080p|720p|480p)\b""", RegexOption.IGNORE_CASE)
        private val seeders = Regex("""👤\s*(\d+)""")
        private val size = Regex("""([\d.]+)\s*(GB|MB)""", RegexOption.IGNORE_CASE)
        private val stremioScheme = Regex("^stremio://", RegexOption.IGNORE_CASE)

        /**
         * The addon's base URL: its manifest URL without `manifest.json`, ending in a slash; a `stremio://`
         * address (which the add dialog accepts) is the same addon over `https://`.
         */
        fun addonBase(manifestUrl: String): String =
            manifestUrl.trim().replaceFirst(stremioScheme, "https://").removeSuffix("/").removeSuffix("manifest.json").trimEnd('/') + "/"

        /** A short name for the addon: its host. */
        fun addonName(manifestUrl: String): String =
            runCatching { java.net.URI(addonBase(manifestUrl)).host }.getOrNull() ?: manifestUrl

        /** GETs [url] and reads its Stremio `streams` list; an HTTP error throws [IOException]. */
        suspend fun fetchStreams(gson: Gson, url: String, addon: String): List<AddonStream> = withContext(Dispatchers.IO) {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                parseStreams(gson.fromJson(response.body?.string(), JsonObject::class.java), addon)
            }
        }

        /**
         * Stremio streams as [AddonStream]s: the name and title joined as the title, quality and seeders
         * read from them, the size from `behaviorHints.videoSize` or the title, `fileIdx` kept in extras.
         */
        fun parseStreams(json: JsonObject?, addon: String): List<AddonStream> =
            json?.getAsJsonArray("streams")?.mapNotNull { element ->
                val o = element as? JsonObject ?: return@mapNotNull null
                fun str(key: String) = o.get(key)?.takeIf { it.isJsonPrimitive }?.asString
                val text = listOfNotNull(str("name"), str("title") ?: str("description")).joinToString("\n")
                val hints = o.getAsJsonObject("behaviorHints")
                val bytes = hints?.get("videoSize")?.takeIf { it.isJsonPrimitive }?.asLong
                    ?: size.find(text)?.let { m ->
                        val n = m.groupValues[1].toDoubleOrNull() ?: return@let null
                        (n * if (m.groupValues[2].equals("GB", true)) 1024.0 * 1024 * 1024 else 1024.0 * 1024).toLong()
                    }
                val url = str("url")
                val hash = str("infoHash")
                if (url == null && hash == null) return@mapNotNull null
                AddonStream(
                    title = text.ifBlank { null },
                    url = url,
                    infoHash = hash?.lowercase(),
                    magnet = hash?.let { "magnet:?xt=urn:btih:${it.lowercase()}" },
                    quality = quality.find(text)?.value?.lowercase()?.let { if (it == "4k") "2160p" else it },
                    seeders = seeders.find(text)?.groupValues?.get(1)?.toIntOrNull(),
                    sizeBytes = bytes,
                    source = addon,
                    extras = str("fileIdx")?.let { mapOf("fileIdx" to it) },
                )
            }.orEmpty()
    }
}
