package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * Both id and name are nullable, so callers must handle either being null.
 */
data class TmdbCreatedBy(
    @field:JsonKey("id") val id: Int?,
    @field:JsonKey("name") val name: String?,
)
