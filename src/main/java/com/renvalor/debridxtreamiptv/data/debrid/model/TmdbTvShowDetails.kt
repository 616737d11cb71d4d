/*
 * One TMDB show's details as Gson reads them; seasons is the nested TmdbSeason list, null when the
 * response omits it.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

data class TmdbTvShowDetails(
    @SerializedName("id") val id: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("overview") val overview: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("seasons") val seasons: List<TmdbSeason>?,
)
