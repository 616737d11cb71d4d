/*
 * Gson maps one TMDB episode object into these fields; the @field: target puts each JSON name on
 * the backing field that Gson reads.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

data class TmdbEpisode(
    @field:SerializedName("id") val id: Int?,
    @field:SerializedName("name") val name: String?,
    @field:SerializedName("overview") val overview: String?,
    @field:SerializedName("still_path") val stillPath: String?,
    @field:SerializedName("episode_number") val episodeNumber: Int?,
    @field:SerializedName("season_number") val seasonNumber: Int?,
    @field:SerializedName("air_date") val airDate: String?,
    @field:SerializedName("vote_average") val voteAverage: Double?,
    @field:SerializedName("runtime") val runtime: Int?,
)
