package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName as JsonKey

/**
 * genres may be null as well as empty, so callers should check for both.
 */
data class TmdbGenreResponse(
    @field:JsonKey("genres") val genres: List<TmdbGenre>?,
)
