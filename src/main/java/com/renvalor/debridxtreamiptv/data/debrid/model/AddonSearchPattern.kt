/*
 * Gson-mapped pair of optional search patterns, one for movies, one for TV.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

data class AddonSearchPattern(
    @field:SerializedName("movie") val movie: String?,
    @field:SerializedName("tv") val tv: String?,
)
