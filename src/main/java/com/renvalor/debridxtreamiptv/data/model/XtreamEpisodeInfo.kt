package com.renvalor.debridxtreamiptv.data.model

/** One episode of get_series_info; isWatched and resumePosition come from the database. */
data class XtreamEpisodeInfo(
    val id: String?,
    val episode_num: Int?,
    val title: String?,
    val container_extension: String?,
    val season: Int? = null,
    val added: String? = null,
    val custom_sid: String? = null,
    val direct_source: String? = null,
    val info: XtreamEpisodeDetail? = null,
    val isWatched: Boolean = false,
    val resumePosition: Long = 0L,
)
