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
)
