/*
 * Gson fills this from a TMDB credits reply; either list may be null when its key is absent.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

data class TmdbCredits(
    @field:SerializedName("id") val id: Int?,
    @field:SerializedName("cast") val cast: List<TmdbCast>?,
    @field:SerializedName("crew") val crew: List<TmdbCrew>? = null,
)
