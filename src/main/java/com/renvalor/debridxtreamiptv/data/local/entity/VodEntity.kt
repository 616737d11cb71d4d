package com.renvalor.debridxtreamiptv.data.local.entity

/** A movie row of `vod_v2`; [categoryIds] is stored as text through the list converter. */
data class VodEntity(
    val streamId: String,
    val name: String?,
    val streamIcon: String?,
    val rating: String?,
    val rating5based: Double?,
    val added: String?,
    val added_ts: Long?,
    val categoryId: String?,
    val categoryIds: List<String>,
    val containerExtension: String?,
    val customSid: String?,
    val directSource: String?,
    val releaseDate: String?,
    val duration: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val genre: String?,
    val youtubeTrailer: String?,
    val cover: String?,
    val ratingImdb: String?,
    val num: Int?,
    val cachedAt: Long,
)
