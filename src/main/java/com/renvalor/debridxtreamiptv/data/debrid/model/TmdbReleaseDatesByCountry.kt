package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

/** One country's list of release dates. */
data class TmdbReleaseDatesByCountry(
    @SerializedName("iso_3166_1") val countryCode: String? = null,
    @SerializedName("release_dates") val releaseDates: List<TmdbReleaseDateEntry>? = null
)
