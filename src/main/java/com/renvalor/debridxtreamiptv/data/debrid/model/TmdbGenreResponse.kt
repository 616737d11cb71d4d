package com.renvalor.debridxtreamiptv.data.debrid.model

import json.JsonKey

/**
 * genres may be null as well as empty, so callers should check for both.
 */
data class TmdbGenreResponse(
    @field:JsonKey("genres") val genres: List<TmdbGenre>?,
)
