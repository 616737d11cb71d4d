/*
 * A timestamped snapshot of the catalogue with the account expiry; each of the three sections, any
 * of which may be null, pairs its categories with its own kind of stream.
 */
package com.renvalor.debridxtreamiptv.data.model

/** The whole catalogue as one sync saved it. */
data class IptvCache(
    val timestamp: Long,
    val live: LiveCacheData?,
    val vod: VodCacheData?,
    val series: SeriesCacheData?,
    val accountExpiry: Long?,
)

data class LiveCacheData(val categories: List<XtreamCategory>, val streams: List<XtreamStream>)

data class VodCacheData(val categories: List<XtreamCategory>, val streams: List<XtreamVodInfo>)

data class SeriesCacheData(val categories: List<XtreamCategory>, val streams: List<XtreamSeriesInfo>)
