package com.renvalor.debridxtreamiptv.data.model

/** An item of a home row or the hero banner. */
data class FeaturedItem(
    val id: String,
    val type: ContentType,
    val title: String,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val sourceType: SourceType = SourceType.IPTV,
    val description: String? = null,
    val rating: String? = null,
)
