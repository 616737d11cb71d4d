package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Dates stay raw strings and genres stay numeric ids; every field is nullable, so callers check
 * each before use.
 */
data class TmdbTvShow(
    @b_2("id") val id: Int?,
    @b_2("name") val name: String?,
    @b_2("original_name") val originalName: String?,
    @b_2("overview") val overview: String?,
    @b_2("poster_path") val posterPath: String?,
    @b_2("backdrop_path") val backdropPath: String?,
    @b_2("first_air_date") val firstAirDate: String?,
    @b_2("vote_average") val voteAverage: Double?,
    @b_2("vote_count") val voteCount: Int?,
    @b_2("popularity") val popularity: Double?,
    @b_2("genre_ids") val genreIds: List<Int>?,
    @b_2("origin_country") val originCountry: List<String>?,
    @b_2("original_language") val originalLanguage: String?
)
