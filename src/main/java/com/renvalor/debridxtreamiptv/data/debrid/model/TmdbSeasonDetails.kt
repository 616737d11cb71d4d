package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Both _id, a String, and numeric id are kept as separate fields.
 */
data class TmdbSeasonDetails(
    @b_2("_id") val _id: String?,
    @b_2("id") val id: Int?,
    @b_2("name") val name: String?,
    @b_2("season_number") val seasonNumber: Int?,
    @b_2("episodes") val episodes: List<TmdbEpisode>?
)
