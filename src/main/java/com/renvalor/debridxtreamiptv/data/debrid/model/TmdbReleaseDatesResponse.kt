package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Every field defaults to null, so an absent results list stays null.
 */
data class TmdbReleaseDatesResponse(
    @b_2("results") val results: List<TmdbReleaseDatesByCountry>? = null
)
