package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * No defaults: Kotlin callers must pass every field, null where unknown.
 */
data class TmdbSeason(
    @b_2("id") val id: Int?,
    @b_2("name") val name: String?,
    @b_2("overview") val overview: String?,
    @b_2("poster_path") val posterPath: String?,
    @b_2("season_number") val seasonNumber: Int?,
    @b_2("episode_count") val episodeCount: Int?,
    @b_2("air_date") val airDate: String?
)
