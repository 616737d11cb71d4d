package app.series

/**
 * One episode row of the series detail screen, mapped from the Xtream series info: [episodeNum]
 * may be missing, [durationMinutes] is whole minutes, [resumePosition] is in ms.
 */
data class EpisodeItem(
    val id: String,
    val title: String,
    val episodeNum: Int?,
    val plot: String?,
    val durationMinutes: Int?,
    val cover: String?,
    val containerExt: String?,
    val watched: Boolean,
    val resumePosition: Long,
)
