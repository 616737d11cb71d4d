package com.renvalor.debridxtreamiptv.data.debrid.model

import json.JsonKey

/**
 * Both id and name are nullable, so callers must handle either being null.
 */
data class TmdbGenre(
    @field:JsonKey("id") val id: Int?,
    @field:JsonKey("name") val name: String?,
)
