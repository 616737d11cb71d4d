/*
 * Season detail model read by Gson, carrying its episodes as a nullable list alongside both a
 * string _id and an integer id.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

data class TmdbSeasonDetails(
    @SerializedName("_id") val _id: String?,
    @SerializedName("id") val id: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("season_number") val seasonNumber: Int?,
    @SerializedName("episodes") val episodes: List<TmdbEpisode>?
)
