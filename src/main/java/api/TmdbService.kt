/*
 * Declares Retrofit calls for the TMDB v3 API. Every call takes the API key as a query parameter,
 * ids travel as path strings, and each response is parsed into a model type. Several endpoints
 * appear under two names or two overloads with different filter sets, so callers pick the overload
 * whose parameters they can fill.
 */
package api

import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbCredits
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbExternalIds
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbGenreResponse
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovieDetails
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovieResponse
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbSeasonDetails
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbTvShowDetails
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbTvShowResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The TMDB v3 calls the app makes (Retrofit; base URL from [ServiceHosts.tmdbBaseUrl]). */
interface TmdbService {
    /**
     * Nullable filters are left out of the URL when null, since Retrofit omits null query values.
     * This overload sorts and pages by original language, watch provider and region, and a minimum
     * primary release date.
     */
    @GET("discover/movie")
    suspend fun discoverMovies(
        @Query("api_key") apiKey: String,
        @Query("sort_by") sortBy: String,
        @Query("page") page: Int,
        @Query("with_original_language") originalLanguage: String?,
        @Query("with_watch_providers") watchProviders: String?,
        @Query("watch_region") watchRegion: String?,
        @Query("primary_release_date.gte") releaseDateGte: String?,
    ): TmdbMovieResponse

    /**
     * Same shape as the movie overload, but the date filter is first_air_date.gte, so
     * releaseDateGte bounds a show's first air date.
     */
    @GET("discover/tv")
    suspend fun discoverShows(
        @Query("api_key") apiKey: String,
        @Query("sort_by") sortBy: String,
        @Query("page") page: Int,
        @Query("with_original_language") originalLanguage: String?,
        @Query("with_watch_providers") watchProviders: String?,
        @Query("watch_region") watchRegion: String?,
        @Query("first_air_date.gte") releaseDateGte: String?,
    ): TmdbTvShowResponse

    /**
     * No page is sent, so the server's default page is returned.
     */
    @GET("search/tv")
    suspend fun searchTvShow(@Query("api_key") apiKey: String, @Query("query") query: String): TmdbTvShowResponse

    /**
     * appendToResponse defaults to null and is then omitted. When given, TMDB embeds the named
     * sub-resources in the same details response.
     */
    @GET("tv/{id}")
    suspend fun tvDetails(
        @Path("id") id: String,
        @Query("api_key") apiKey: String,
        @Query("append_to_response") appendToResponse: String? = null,
    ): TmdbTvShowDetails

    /**
     * Hits the same endpoint as fetchItemPage, and both return TmdbSeasonDetails.
     */
    @GET("tv/{id}/season/{season}")
    suspend fun tvSeason(@Path("id") id: String, @Path("season") season: Int, @Query("api_key") apiKey: String): TmdbSeasonDetails

    /**
     * Returns the show's ids in other databases, which is how a show found by TMDB id can be
     * matched elsewhere.
     */
    @GET("tv/{id}/external_ids")
    suspend fun tvExternalIds(@Path("id") id: String, @Query("api_key") apiKey: String): TmdbExternalIds

    /**
     * Like tvDetails, a null appendToResponse sends no extra parameter.
     */
    @GET("movie/{id}")
    suspend fun movieDetails(
        @Path("id") id: String,
        @Query("api_key") apiKey: String,
        @Query("append_to_response") appendToResponse: String? = null,
    ): TmdbMovieDetails

    /**
     * Cast and crew come as a separate request here, unlike the append_to_response route of
     * movieDetails.
     */
    @GET("movie/{id}/credits")
    suspend fun movieCredits(@Path("id") id: String, @Query("api_key") apiKey: String): TmdbCredits

    /** Titles like movie [id], a page at a time. */
    @GET("movie/{id}/similar")
    suspend fun similarMovies(@Path("id") id: String, @Query("api_key") apiKey: String, @Query("page") page: Int): TmdbMovieResponse

    /** Season [season] of show [id] (the callers' "item page"). */
    @GET("tv/{id}/season/{season}")
    suspend fun fetchItemPage(@Path("id") id: String, @Path("season") season: Int, @Query("api_key") apiKey: String): TmdbSeasonDetails

    /** Movies whose title matches [query]. */
    @GET("search/movie")
    suspend fun fetchNamed(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("page") page: Int,
        @Query("include_adult") includeAdult: Boolean,
    ): TmdbMovieResponse

    /** Shows whose name matches [query]. */
    @GET("search/tv")
    suspend fun fetchNamedFallback(
        @Query("api_key") apiKey: String,
        @Query("query") query: String,
        @Query("page") page: Int,
        @Query("include_adult") includeAdult: Boolean,
    ): TmdbTvShowResponse

    /** The genres of shows. */
    @GET("genre/tv/list")
    suspend fun fetchEpisodes(@Query("api_key") apiKey: String): TmdbGenreResponse

    /** The week's trending movies. */
    @GET("trending/movie/week")
    suspend fun fetchPage(@Query("api_key") apiKey: String, @Query("page") page: Int): TmdbMovieResponse

    /** The week's trending shows. */
    @GET("trending/tv/week")
    suspend fun fetchSeasonPage(@Query("api_key") apiKey: String, @Query("page") page: Int): TmdbTvShowResponse

    /** The genres of movies. */
    @GET("genre/movie/list")
    suspend fun fetchAll(@Query("api_key") apiKey: String): TmdbGenreResponse

    /** The discover query with filters (genres, release year), adult titles and [withoutKeywords] left out. */
    @GET("discover/movie")
    suspend fun discoverMovies(
        @Query("api_key") apiKey: String,
        @Query("sort_by") sortBy: String,
        @Query("page") page: Int,
        @Query("with_genres") withGenres: String,
        @Query("with_original_language") originalLanguage: String,
        @Query("watch_region") watchRegion: String,
        @Query("with_watch_providers") watchProviders: String,
        @Query("vote_count.gte") minVotes: String,
        @Query("primary_release_year") year: Int?,
        @Query("language") language: String,
        @Query("without_keywords") withoutKeywords: String,
        @Query("include_adult") includeAdult: Boolean,
    ): TmdbMovieResponse

    /**
     * Unlike the first overload, every filter string is non-null and always sent, and a null year
     * drops first_air_date_year. Callers must therefore pass all filters, adult inclusion and
     * excluded keywords.
     */
    @GET("discover/tv")
    suspend fun discoverShows(
        @Query("api_key") apiKey: String,
        @Query("sort_by") sortBy: String,
        @Query("page") page: Int,
        @Query("with_genres") withGenres: String,
        @Query("with_original_language") originalLanguage: String,
        @Query("watch_region") watchRegion: String,
        @Query("with_watch_providers") watchProviders: String,
        @Query("vote_count.gte") minVotes: String,
        @Query("first_air_date_year") year: Int?,
        @Query("language") language: String,
        @Query("without_keywords") withoutKeywords: String,
        @Query("include_adult") includeAdult: Boolean,
    ): TmdbTvShowResponse
}
