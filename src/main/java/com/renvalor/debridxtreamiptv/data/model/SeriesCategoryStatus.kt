package com.renvalor.debridxtreamiptv.data.model

enum class SeriesCategoryState { LOADING, LOADED, EMPTY, ERROR }

/** Load state of one series category. */
data class SeriesCategoryStatus(
    val categoryId: String,
    val state: SeriesCategoryState,
)
