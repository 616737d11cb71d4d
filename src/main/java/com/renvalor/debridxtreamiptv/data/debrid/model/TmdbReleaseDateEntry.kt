/*
 * One TMDB release entry; all fields default to null, so a key absent from the JSON stays null.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

data class TmdbReleaseDateEntry(
    @SerializedName("certification") val certification: String? = null,
    @SerializedName("release_date") val releaseDate: String? = null,
    @SerializedName("type") val type: Int? = null,
)
