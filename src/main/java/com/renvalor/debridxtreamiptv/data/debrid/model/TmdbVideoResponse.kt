package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Both fields default to null, so a body lacking either key still builds.
 */
data class TmdbVideoResponse(
    @b_2("id") val id: Int? = null,
    @b_2("results") val results: List<TmdbVideo>? = null
)
