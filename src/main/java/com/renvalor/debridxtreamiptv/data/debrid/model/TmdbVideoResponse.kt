/*
 * Gson model for a TMDB video list reply; either field is null when the JSON omits it.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

data class TmdbVideoResponse(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("results") val results: List<TmdbVideo>? = null
)
