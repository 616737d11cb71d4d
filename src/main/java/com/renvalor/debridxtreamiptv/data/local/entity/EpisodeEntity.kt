package com.renvalor.debridxtreamiptv.data.local.entity

/** A row of `episodes`, with the watched flag and resume position the player stores. */
data class EpisodeEntity(
    val episodeId: String,
    val seriesId: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val title: String?,
    val containerExtension: String?,
    val streamType: String?,
    val durationSecs: String?,
    val added: String?,
    val customSid: String?,
    val directSource: String?,
    val thumbnail: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val genre: String?,
    val releaseDate: String?,
    val rating: String?,
    val isWatched: Boolean = false,
    val resumePosition: Long = 0,
    val duration: Long = 0,
)
