package com.renvalor.debridxtreamiptv.data.local.entity

/** A row of `search_history`: one query the user ran, last run at [timestamp]. */
data class SearchHistoryEntity(
    val query: String,
    val timestamp: Long = System.currentTimeMillis(),
)
