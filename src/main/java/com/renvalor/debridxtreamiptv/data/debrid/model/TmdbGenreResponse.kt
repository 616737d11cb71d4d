/*
 * Wraps the genres array of a TMDB genre-list reply; the list is null if the key is absent.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

data class TmdbGenreResponse(
    @field:SerializedName("genres") val genres: List<TmdbGenre>?,
)
