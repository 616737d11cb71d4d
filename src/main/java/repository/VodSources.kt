package repository

import app.db.iptv.VodStore
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType

/** The server's movies as sources of a title (found by name in the synced VOD table). */
class VodSources(private val repository: XtreamRepository) {

    @Suppress("UNCHECKED_CAST")
    private suspend fun search(store: VodStore, query: String): List<VodEntity> = store.searchVod(query, null) as List<VodEntity>

    /**
     * The movies whose name, without a year or bracketed tags, equals [title] (case and punctuation
     * aside); series ([contentType] "series"/"tv") have none here.
     */
    suspend fun fetchStreams(imdbId: String, title: String, tmdbId: String, contentType: String): List<Stream> {
        if (contentType == "series" || contentType == "tv" || title.isBlank()) return emptyList()
        val wanted = key(title)
        return search(repository.vodStore, title.trim())
            .filter { key(it.name.orEmpty()) == wanted }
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

    private fun key(name: String): String = name.lowercase()
        .replace(Regex("""\[[^]]*]|\([^)]*\)"""), " ")
        .replace(Regex("""\b(19|20)\d{2}\b"""), " ")
        .replace(Regex("[^\\p{L}\\p{N}]"), "")
}
