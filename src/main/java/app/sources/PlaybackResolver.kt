package app.sources

/**
 * Picks how a chosen source plays: a plain http(s) link as it is, a torrent through the debrid
 * services ([DebridPlaybackRepository]).
 */
class PlaybackResolver(private val debrid: DebridPlaybackRepository) {

    /**
     * [streamId] is the source's id (an info hash for torrents), [link] its link; [fileIdx] picks the
     * file of a torrent. The other arguments are the caller's context and change nothing here.
     */
    suspend fun play(
        source: String,
        context: Any?,
        retry: Boolean,
        streamId: String?,
        link: String?,
        season: Int?,
        episode: Int?,
        quality: String?,
        fromList: Boolean,
        fileIdx: Int? = null,
    ): SourceResult {
        if (!link.isNullOrBlank() && link.startsWith("http", ignoreCase = true) && !link.endsWith(".torrent", ignoreCase = true)) {
            return SourceResult.Success(link)
        }
        val torrent = link?.takeIf { it.startsWith("magnet:", ignoreCase = true) } ?: streamId
            ?: return Error("The source has no link", null, null)
        return debrid.resolve(torrent, fileIdx, season, episode)
    }

    /** Resolves source [streamId] (or its [url]) for [rdToken]'s services. */
    suspend fun resolve(rdToken: String, url: String?, isServer: Boolean, streamId: String?, cacheKey: String?): SourceResult =
        play(rdToken, cacheKey, isServer, streamId, url, null, null, null, false)

    /** A link of [service] played as it is, or resolved when it names a torrent. */
    suspend fun resolveDebridLink(link: String?, service: String?): SourceResult =
        play(service ?: "debrid", null, false, null, link, null, null, null, false)

    /** Stream [url] (a link, or a torrent by [infoHash]) of [title]. */
    suspend fun resolveStream(url: String?, headers: Map<String, String>?, title: String?, tmdbId: String?, infoHash: String?, context: Any?): SourceResult =
        play("debrid", context, false, infoHash, url, null, null, null, false)

    suspend fun resolveStream(
        source: String, context: Any?, retry: Boolean, streamId: String?, link: String?,
        season: Int?, episode: Int?, quality: String?, fromList: Boolean,
    ): SourceResult = play(source, context, retry, streamId, link, season, episode, quality, fromList)
}
