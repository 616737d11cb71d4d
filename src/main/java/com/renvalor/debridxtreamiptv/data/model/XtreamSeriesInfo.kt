package com.renvalor.debridxtreamiptv.data.model

/** A series as get_series lists it. */
data class XtreamSeriesInfo(
    val num: Int? = null,
    val name: String? = null,
    val series_id: String? = null,
    val cover: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    val rating: String? = null,
    val rating_5based: Double? = null,
    val backdrop_path: List<String>? = null,
    val youtube_trailer: String? = null,
    val category_id: String? = null,
    val category_ids: List<String>? = null,
    /** "1" when the server marks the series adult (the parental filter hides it). */
    val is_adult: String? = null,
) {
    /** The backdrops, empty when the server sent none. */
    val backdropPathList: List<String>
        get() = backdrop_path.orEmpty()
}
