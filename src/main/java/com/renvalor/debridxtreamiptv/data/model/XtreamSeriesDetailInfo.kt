package com.renvalor.debridxtreamiptv.data.model

/** The info block of get_series_info. */
data class XtreamSeriesDetailInfo(
    val name: String?,
    val seriesId: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val genre: String?,
    val releaseDate: String?,
    val rating: String?,
    val rating_5based: Double?,
    val cover: String?,
    val backdrop_path: List<String>?,
    val youtube_trailer: String?,
)
