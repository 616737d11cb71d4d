package app.guide

/**
 * A single programme airing on a channel. Times are epoch milliseconds.
 */
data class GuideProgram(
    val title: String,
    val description: String?,
    val startMs: Long,
    val stopMs: Long,
    val genre: GuideGenre,
    var hasReminder: Boolean = false,
) {
    /** Whether [timeMs] falls on-air during this programme (start inclusive, stop exclusive). */
    fun isActiveAt(timeMs: Long): Boolean = timeMs in startMs until stopMs
}
