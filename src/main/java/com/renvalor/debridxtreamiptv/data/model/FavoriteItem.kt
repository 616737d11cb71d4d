package com.renvalor.debridxtreamiptv.data.model

/** A favourite as the favourites list shows it. */
data class FavoriteItem(
    val id: String,
    val type: ContentType,
    val title: String,
    val posterUrl: String? = null,
)
