/*
 * Result pages of TMDB show and movie lists; Gson fills results, null when absent.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

data class TmdbTvShowResponse(@SerializedName("results") val results: List<TmdbTvShow>?)

data class TmdbMovieResponse(@SerializedName("results") val results: List<TmdbMovie>?)
