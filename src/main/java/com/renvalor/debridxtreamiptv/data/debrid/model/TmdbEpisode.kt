package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * airDate stays an unparsed string; episode and season numbers may be null and need checks.
 */
data class TmdbEpisode(
    @field:JsonKey("id") val id: Int?,
    @field:JsonKey("name") val name: String?,
    @field:JsonKey("overview") val overview: String?,
    @field:JsonKey("still_path") val stillPath: String?,
    @field:JsonKey("episode_number") val episodeNumber: Int?,
    @field:JsonKey("season_number") val seasonNumber: Int?,
    @field:JsonKey("air_date") val airDate: String?,
    @field:JsonKey("vote_average") val voteAverage: Double?,
    @field:JsonKey("runtime") val runtime: Int?,
)
