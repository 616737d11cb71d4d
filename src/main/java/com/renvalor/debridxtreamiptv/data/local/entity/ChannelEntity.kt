package com.renvalor.debridxtreamiptv.data.local.entity

/** A row of `channels`: one live stream of a category, cached at [cachedAt]. */
data class ChannelEntity(
    val streamId: String,
    val name: String,
    val categoryId: String,
    val streamIcon: String?,
    val epgChannelId: String?,
    val added: Long,
    val isFavorite: Boolean = false,
    val lastWatched: Long? = null,
    val streamType: String,
    val cachedAt: Long,
)
