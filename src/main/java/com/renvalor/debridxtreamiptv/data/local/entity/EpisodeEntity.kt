package com.renvalor.debridxtreamiptv.data.local.entity

import com.renvalor.debridxtreamiptv.data.model.XtreamEpisodeDetail
import com.renvalor.debridxtreamiptv.data.model.XtreamEpisodeInfo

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

/** The stored episode as the series detail screen reads it from the Xtream API, with its watch state. */
fun EpisodeEntity.toXtreamEpisodeInfo(): XtreamEpisodeInfo = XtreamEpisodeInfo(
    id = episodeId,
    episode_num = episodeNumber,
    title = title,
    container_extension = containerExtension,
    season = seasonNumber,
    added = added,
    custom_sid = customSid,
    direct_source = directSource,
    info = XtreamEpisodeDetail(
        duration_secs = durationSecs?.toIntOrNull(),
        plot = plot,
        movie_image = thumbnail,
        releasedate = releaseDate,
        rating = rating,
        cast = cast,
        director = director,
        genre = genre,
    ),
    isWatched = isWatched,
    resumePosition = resumePosition,
)
