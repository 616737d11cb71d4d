package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName as JsonKey

data class TmdbCredits(
    @field:JsonKey("id") val id: Int?,
    @field:JsonKey("cast") val cast: List<TmdbCast>?,
    @field:JsonKey("crew") val crew: List<TmdbCrew>? = null,
)
