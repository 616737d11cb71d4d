package com.renvalor.debridxtreamiptv.data.local.entity

/** A row of `favorites`: [type] is live, vod or series; [source] is xtream or debrid. */
data class FavoriteEntity(
    val id: Int = 0,
    val streamId: String,
    val type: String,
    val name: String,
    val iconUrl: String? = null,
    val addedAt: Long = System.currentTimeMillis(),
    val source: String = "xtream",
)
