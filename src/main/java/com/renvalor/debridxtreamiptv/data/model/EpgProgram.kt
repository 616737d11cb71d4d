package com.renvalor.debridxtreamiptv.data.model

/** One programme of the guide; start and stop are epoch milliseconds. */
data class EpgProgram(
    val channelId: String,
    val start: Long,
    val stop: Long,
    val title: String,
    val desc: String?,
    val category: String?,
)
