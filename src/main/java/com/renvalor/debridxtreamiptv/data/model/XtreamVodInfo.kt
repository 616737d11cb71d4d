package com.renvalor.debridxtreamiptv.data.model

/** A movie as get_vod_streams lists it. */
data class XtreamVodInfo(
    val num: Int? = null,
    val name: String? = null,
    val stream_type: String? = null,
    val stream_id: String? = null,
    val stream_icon: String? = null,
    val rating: String? = null,
    val rating_5based: Double? = null,
    val added: String? = null,
    val category_id: String? = null,
    val category_ids: List<String>? = null,
    val container_extension: String? = null,
    val custom_sid: String? = null,
    val direct_source: String? = null,
    val releaseDate: String? = null,
    val duration: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val youtube_trailer: String? = null,
    val cover: String? = null,
    val rating_imdb: String? = null,
    /** "1" when the server marks the movie adult (the parental filter hides it). */
    val is_adult: String? = null,
)
