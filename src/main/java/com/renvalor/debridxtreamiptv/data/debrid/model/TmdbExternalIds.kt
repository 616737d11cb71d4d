package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * imdbId is a String while tvdbId is an Int; either may be null.
 */
data class TmdbExternalIds(
    @field:JsonKey("imdb_id") val imdbId: String?,
    @field:JsonKey("tvdb_id") val tvdbId: Int?,
)
