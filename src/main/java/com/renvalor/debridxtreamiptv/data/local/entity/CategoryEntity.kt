package com.renvalor.debridxtreamiptv.data.local.entity

/** A row of `categories`; [type] is live, vod or series. */
data class CategoryEntity(
    val categoryId: String,
    val categoryName: String,
    val type: String,
    val cachedAt: Long,
)
