package com.renvalor.debridxtreamiptv.data.model

/** The info block of an episode (duration, plot, image). */
data class XtreamEpisodeDetail(
    val duration_secs: Int? = null,
    val duration: String? = null,
    val plot: String? = null,
    val movie_image: String? = null,
    val cover: String? = null,
    val releasedate: String? = null,
    val rating: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
)
