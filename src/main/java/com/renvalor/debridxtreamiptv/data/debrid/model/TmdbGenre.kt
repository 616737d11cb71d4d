/*
 * Holds one TMDB genre, an id and a display name, as Gson reads it.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

data class TmdbGenre(
    @field:SerializedName("id") val id: Int?,
    @field:SerializedName("name") val name: String?,
)
