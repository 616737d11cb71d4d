/*
 * Declares the Retrofit calls to an Xtream-codes server. Every call is a GET that carries username
 * and password as query parameters. On player_api.php the action parameter picks the operation,
 * and its defaults let callers pass only the credentials and ids. Each call suspends and returns
 * the raw Response, so the caller checks the status and a null body itself. The category calls
 * yield the ids that the live, movie and series lists filter on, and the list items yield the ids
 * for the detail and guide calls. Retrofit leaves optional parameters that are null out of the
 * query.
 */
package com.renvalor.debridxtreamiptv.data.remote

import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamLoginResponse
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesDetailResponse
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming

/** The Xtream-codes player API (player_api.php) and the XMLTV guide (xmltv.php). */
interface XtreamApiService {
    /** Sign-in and account info: user_info (status, exp_date) and server_info. */
    @GET("player_api.php")
    suspend fun fetchAccountInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String? = null,
    ): Response<XtreamLoginResponse>

    /**
     * Live categories; each category_id can be passed to getLiveStreams to fetch just that
     * category.
     */
    @GET("player_api.php")
    suspend fun getLiveCategories(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_live_categories",
    ): Response<List<XtreamCategory>>

    /**
     * Movie categories, whose ids filter getVodStreams.
     */
    @GET("player_api.php")
    suspend fun getVodCategories(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_vod_categories",
    ): Response<List<XtreamCategory>>

    /**
     * Series categories, whose ids filter getSeries.
     */
    @GET("player_api.php")
    suspend fun getSeriesCategories(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_series_categories",
    ): Response<List<XtreamCategory>>

    /** Live channels, of one category when [categoryId] is given. */
    @GET("player_api.php")
    suspend fun getLiveStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_live_streams",
        @Query("category_id") categoryId: String? = null,
    ): Response<List<XtreamStream>>

    /**
     * Movies of one category, or of every category when categoryId is null and so left out of the
     * query.
     */
    @GET("player_api.php")
    suspend fun getVodStreams(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_vod_streams",
        @Query("category_id") categoryId: String? = null,
    ): Response<List<XtreamVodInfo>>

    /**
     * Series list, filtered the same way; each series_id is what getSeriesInfo takes.
     */
    @GET("player_api.php")
    suspend fun getSeries(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_series",
        @Query("category_id") categoryId: String? = null,
    ): Response<List<XtreamSeriesInfo>>

    /**
     * Seasons and episodes of one series; in the reply, the episodes map is keyed by the season
     * number as text.
     */
    @GET("player_api.php")
    suspend fun getSeriesInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("series_id") seriesId: String,
        @Query("action") action: String = "get_series_info",
    ): Response<XtreamSeriesDetailResponse>

    /**
     * Details of one movie, with its stream_id sent as vod_id; the reply pairs the info block with
     * movie_data.
     */
    @GET("player_api.php")
    suspend fun getVodInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("vod_id") vodId: String,
        @Query("action") action: String = "get_vod_info",
    ): Response<XtreamVodDetailResponse>

    /** The next [limit] programmes of one channel. */
    @GET("player_api.php")
    suspend fun getShortEpg(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String = "get_short_epg",
        @Query("stream_id") streamId: String,
        @Query("limit") limit: Int = 4,
    ): Response<XtreamShortEpgResponse>

    /** The whole XMLTV guide, streamed: it can be tens of megabytes. */
    @Streaming
    @GET("xmltv.php")
    suspend fun getXmltv(
        @Query("username") username: String,
        @Query("password") password: String,
    ): Response<ResponseBody>
}
