package app.cache3

/** A row of `episodes_v2_core`, the series v2 core's episode cache. */
data class EpisodeEntity2(
    val episodeId: String,
    val seriesId: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val title: String?,
    val containerExtension: String?,
    val streamType: String?,
    val durationSecs: String?,
    val added: String?,
    val customSid: String?,
    val directSource: String?,
    val thumbnail: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val genre: String?,
    val releaseDate: String?,
    val rating: String?,
    val isWatched: Boolean = false,
    val resumePosition: Long = 0,
    val duration: Long = 0,
    val cachedAt: Long = System.currentTimeMillis(),
)
