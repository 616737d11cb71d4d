/*
 * Holds one season summary read by Gson, each property mapped from the JSON key in its
 * SerializedName; every field is nullable with no default, so absent keys leave null.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

data class TmdbSeason(
    @SerializedName("id") val id: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("overview") val overview: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("season_number") val seasonNumber: Int?,
    @SerializedName("episode_count") val episodeCount: Int?,
    @SerializedName("air_date") val airDate: String?
)
