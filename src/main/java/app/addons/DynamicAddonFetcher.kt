package app.addons

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonDefinition
import com.renvalor.debridxtreamiptv.data.debrid.model.AddonStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import java.io.IOException

/**
 * The addons of a registry (a JSON list of [AddonDefinition]s): each names its stream URL patterns,
 * with `%imdbId`, `%season` and `%episode` filled in per title.
 */
class DynamicAddonFetcher(private val gson: Gson) {

    /** The addon definitions the registry at [registryUrl] lists (`{"addons":[…]}` or a bare list). */
    suspend fun loadRegistry(registryUrl: String): List<AddonDefinition> = withContext(Dispatchers.IO) {
        AddonSearcher.client.newCall(Request.Builder().url(registryUrl).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            val root = gson.fromJson(response.body?.string(), com.google.gson.JsonElement::class.java)
            val list = if (root.isJsonArray) root.asJsonArray else (root as JsonObject).getAsJsonArray("addons")
            list?.mapNotNull { runCatching { gson.fromJson(it, AddonDefinition::class.java) }.getOrNull() }
                ?.filter { it.searchPattern != null }.orEmpty()
        }
    }

    /** Streams of an episode, from the definition's `tv` pattern; none without a pattern or id. */
    suspend fun fetch(definition: AddonDefinition, imdbId: String?, season: Int, episode: Int): List<AddonStream> {
        val url = buildUrl(definition.searchPattern?.tv, imdbId, season, episode) ?: return emptyList()
        return AddonSearcher.fetchStreams(gson, url, definition.name)
    }

    /** Streams of a movie, from the definition's `movie` pattern. */
    suspend fun fetchMovieSources(definition: AddonDefinition, filmId: String): List<AddonStream> {
        val url = buildUrl(definition.searchPattern?.movie, filmId, 0, 0) ?: return emptyList()
        return AddonSearcher.fetchStreams(gson, url, definition.name)
    }

    companion object {
        fun buildUrl(pattern: String?, imdbId: String?, season: Int, episode: Int): String? {
            if (pattern.isNullOrBlank() || imdbId.isNullOrBlank()) return null
            return pattern.replace("%imdbId", imdbId).replace("%season", season.toString()).replace("%episode", episode.toString())
        }

    }
}
