package repository

import com.renvalor.debridxtreamiptv.data.model.XtreamStream

/**
 * One playable source of a title: an IPTV movie of the Xtream server or a debrid/addon link. [vod]
 * holds its id ([XtreamStream.stream_id]: the stream id, or the info hash of a torrent) and its link
 * ([XtreamStream.direct_source]); callers read it under the names [info], [item], [vodInfo] and [source].
 */
data class Stream(
    val vod: XtreamStream,
    val provider: String? = null,
    val displayName: String? = null,
    val hostName: String? = null,
    val cacheState: CacheState = CacheState.UNKNOWN,
    val sizeBytes: Long? = null,
    val resolution: String? = null,
    val languages: List<String>? = null,
    val primary: Boolean = false,
    val title: String? = null,
    val tmdbId: String? = null,
    val infoHash: String? = null,
    val headers: Map<String, String>? = null,
    val service: String? = null,
    val userId: String? = null,
    val apiKey: String? = null,
    val alternates: List<SourceAlternate> = emptyList(),
    /** How well the source is seeded (its torrent's seeders); sorts sources that rank alike. */
    val score: Int? = null,
) {
    val info: XtreamStream get() = vod
    val item: XtreamStream get() = vod
    val vodInfo: XtreamStream get() = vod
    val source: XtreamStream get() = vod

    companion object {
        /** The [XtreamStream] of a source that is no Xtream stream: its [id] and [link]. */
        fun link(id: String?, name: String?, link: String?, extension: String? = null) =
            XtreamStream(null, name, "movie", id, null, null, null, null, null, null, link, null, extension, null)
    }
}
