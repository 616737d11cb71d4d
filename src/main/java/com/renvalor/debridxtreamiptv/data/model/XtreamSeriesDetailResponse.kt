package com.renvalor.debridxtreamiptv.data.model

/** get_series_info: the series, its episodes by season number, and its seasons. */
data class XtreamSeriesDetailResponse(
    val info: XtreamSeriesDetailInfo?,
    val episodes: Map<String, List<XtreamEpisodeInfo>>?,
    val seasons: List<XtreamSeasonInfo>?,
)
