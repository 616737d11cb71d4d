package com.renvalor.debridxtreamiptv.data.model

/** A live, VOD or series category (get_*_categories). */
data class XtreamCategory(
    val category_id: String,
    val category_name: String,
    val parent_id: Int?,
)
