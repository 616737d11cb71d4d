package com.renvalor.debridxtreamiptv.data.local.entity

/** A series row of `series_v2`; the two lists are stored as text through the list converter. */
data class SeriesEntity(
    val seriesId: String,
    val name: String?,
    val cover: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val genre: String?,
    val releaseDate: String?,
    val rating: String?,
    val rating5based: Double?,
    val categoryId: String?,
    val categoryIds: List<String>,
    val backdrop_path: List<String>,
    val youtube_trailer: String?,
    val num: Int?,
    val cachedAt: Long,
)
