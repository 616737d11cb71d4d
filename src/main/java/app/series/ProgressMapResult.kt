package app.series

/** Progress percent and resume position by episode id, and the ids of finished episodes. */
data class ProgressMapResult(
    val progress: Map<String, Int>,
    val positions: Map<String, Long>,
    val finished: Set<String>,
)

/** One episode's progress: percent and position when partly watched, and the watched flag. */
data class EpisodeProgressResult(
    val percent: Int?,
    val progressMs: Long?,
    val watched: Boolean,
)
