package api

import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbExternalIds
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

    @GET("search/tv")
    suspend fun searchTvShow(@Query("api_key") apiKey: String, @Query("query") query: String): TmdbTvShowResponse

    @GET("tv/{id}")
    suspend fun tvDetails(@Path("id") id: String, @Query("api_key") apiKey: String): TmdbTvShowDetails

    @GET("tv/{id}/season/{season}")
    suspend fun tvSeason(@Path("id") id: String, @Path("season") season: Int, @Query("api_key") apiKey: String): TmdbSeasonDetails

    @GET("tv/{id}/external_ids")
    suspend fun tvExternalIds(@Path("id") id: String, @Query("api_key") apiKey: String): TmdbExternalIds

    @GET("movie/{id}")
    suspend fun movieDetails(
        @Path("id") id: String,
        @Query("api_key") apiKey: String,
        @Query("append_to_response") appendToResponse: String? = null,
    ): TmdbMovieDetails
}
