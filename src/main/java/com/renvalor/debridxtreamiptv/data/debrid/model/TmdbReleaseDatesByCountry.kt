package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName as b_2

/** One country's list of release dates. */
data class TmdbReleaseDatesByCountry(
    @b_2("iso_3166_1") val countryCode: String? = null,
    @b_2("release_dates") val releaseDates: List<TmdbReleaseDateEntry>? = null
)
