/*
 * Gson fills one cast member of a TMDB credits response by these JSON names.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

data class TmdbCast(
    @SerializedName("id") val id: Int?,
    @SerializedName("name") val name: String?,
    @SerializedName("character") val character: String?,
    @SerializedName("profile_path") val profilePath: String?,
)
