package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Either field may be null, so callers must handle one missing pattern.
 */
data class AddonSearchPattern(
    @field:JsonKey("movie") val movie: String?,
    @field:JsonKey("tv") val tv: String?,
)
