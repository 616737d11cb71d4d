/*
 * The full record of one TMDB movie, read by Gson in one pass: credits, videos and release dates
 * come as nested objects of the same response.
 */
package com.renvalor.debridxtreamiptv.data.debrid.model

import com.google.gson.annotations.SerializedName

/**
 * A nested object missing from the JSON stays null, so readers check credits, videos and
 * releaseDates before they use them.
 */
data class TmdbMovieDetails(
    @SerializedName("id") val id: Int?,
    @SerializedName("title") val title: String?,
    @SerializedName("imdb_id") val imdbId: String?,
    @SerializedName("overview") val overview: String?,
    @SerializedName("poster_path") val posterPath: String?,
    @SerializedName("backdrop_path") val backdropPath: String?,
    @SerializedName("vote_average") val voteAverage: Double?,
    @SerializedName("release_date") val releaseDate: String?,
    @SerializedName("runtime") val runtime: Int?,
    @SerializedName("genres") val genres: List<TmdbGenre>?,
    @SerializedName("credits") val credits: TmdbCredits?,
    @SerializedName("videos") val videos: TmdbVideoResponse?,
    @SerializedName("release_dates") val releaseDates: TmdbReleaseDatesResponse?,
)
