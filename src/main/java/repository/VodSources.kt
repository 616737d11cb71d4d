package repository

import app.db.iptv.VodStore
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType

/** The server's movies as sources of a title (found by name in the synced VOD table). */
class VodSources(private val repository: XtreamRepository) {

    @Suppress("UNCHECKED_CAST")
    private suspend fun search(store: VodStore, query: String): List<VodEntity> = store.searchVod(query, null) as List<VodEntity>

    /**
     * The movies whose name, without bracketed tags or a year after the title, equals [title] (case and punctuation
     * aside); series ([contentType] "series"/"tv") have none here.
     */
    suspend fun fetchStreams(imdbId: String, title: String, tmdbId: String, contentType: String): List<Stream> {
        if (contentType == "series" || contentType == "tv" || title.isBlank()) return emptyList()
        val wanted = key(title)
        val query = title.replace(tags, " ").replace(Regex("\\s+"), " ").trim()
        return search(repository.vodStore, query)
            .filter {
                val k = key(it.name.orEmpty())
                k == wanted || (k.startsWith(wanted) && year.matches(k.removePrefix(wanted)))
            }
            .map { movie ->
                val url = repository.buildStreamUrl(ContentType.MOVIE, movie.streamId, movie.containerExtension)
                Stream(
                    vod = Stream.link(movie.streamId, movie.name, url, movie.containerExtension),
                    provider = "IPTV",
                    displayName = "IPTV",
                    cacheState = CacheState.VERIFIED_CACHED,
                    title = movie.name,
                    tmdbId = tmdbId,
                )
            }
    }

    private val tags = Regex("""\[[^]]*]|\([^)]*\)""")
    private val year = Regex("""\b(19|20)\d{2}\b""")

    private fun key(name: String): String = name.lowercase()
        .replace(tags, " ")
        .replace(Regex("[^\\p{L}\\p{N}]"), "")
}
