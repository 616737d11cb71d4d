/*
 * Gson reads the JSON results array into per-country release date lists.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

data class TmdbReleaseDatesResponse(
    @SerializedName("results") val results: List<TmdbReleaseDatesByCountry>? = null
)
