/*
 * Holds the IMDb and TVDB ids that TMDB reports: the IMDb id as text and the TVDB id as a number.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

data class TmdbExternalIds(
    @field:SerializedName("imdb_id") val imdbId: String?,
    @field:SerializedName("tvdb_id") val tvdbId: Int?,
)
