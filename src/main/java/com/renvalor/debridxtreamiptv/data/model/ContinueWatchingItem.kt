package com.renvalor.debridxtreamiptv.data.model

/** A movie or episode the user started, kept for the home row. */
data class ContinueWatchingItem(
    val contentId: String,
    val title: String,
    val contentType: ContentType,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val position: Long = 0L,
    val duration: Long = 0L,
    val lastWatched: Long = 0L,
    val seriesId: String? = null,
    val seasonNumber: Int? = null,
    val episodeNumber: Int? = null,
    val seriesTitle: String? = null,
    val containerExtension: String? = null,
    val sourceType: SourceType = SourceType.IPTV,
    val tmdbId: String? = null,
) {
    /** Watched share of the duration, 0 to 100 (0 while the duration is unknown). */
    val progressPercentage: Int
        get() = if (duration > 0) (position * 100 / duration).toInt().coerceIn(0, 100) else 0

    /** "position / duration" as h:mm:ss or m:ss; the position alone while the duration is unknown. */
    val formattedProgress: String
        get() = if (duration > 0) clock(position) + " / " + clock(duration) else clock(position)

    private fun clock(ms: Long): String {
        val total = ms / 1000
        val h = total / 3600
        val m = total % 3600 / 60
        val s = total % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
    }
}
