package com.renvalor.debridxtreamiptv.data.model

/** A live channel watched lately, for the home row. */
data class RecentLiveChannelItem(
    val channelId: String,
    val channelName: String,
    val channelLogo: String? = null,
    val lastWatched: Long = 0L,
)
