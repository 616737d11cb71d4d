package com.renvalor.debridxtreamiptv.data.remote

import com.google.gson.annotations.SerializedName
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo

/** get_vod_info: the movie's details and its stream data. */
data class XtreamVodDetailResponse(
    val info: XtreamVodDetail?,
    val movie_data: XtreamVodInfo?,
)

/** The info block of get_vod_info. */
data class XtreamVodDetail(
    val name: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val director: String? = null,
    val genre: String? = null,
    val releasedate: String? = null,
    val duration: String? = null,
    val duration_secs: Int? = null,
    val youtube_trailer: String? = null,
    val backdrop_path: List<String>? = null,
    val rating: String? = null,
    val cover_big: String? = null,
    val movie_image: String? = null,
    val tmdb_id: String? = null,
)

/** get_short_epg: the protocol names the list epg_listings. */
data class XtreamShortEpgResponse(
    @SerializedName("epg_listings") val listings: List<XtreamEpgListing>?,
)

/** One programme of the short EPG; title and description are base64 in the protocol. */
data class XtreamEpgListing(
    val id: String? = null,
    val epg_id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val lang: String? = null,
    val start: String? = null,
    val end: String? = null,
    val channel_id: String? = null,
    val start_timestamp: Long? = null,
    val stop_timestamp: Long? = null,
)
