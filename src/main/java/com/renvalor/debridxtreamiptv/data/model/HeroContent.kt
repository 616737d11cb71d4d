package com.renvalor.debridxtreamiptv.data.model

/** The hero banner of the home screen. */
data class HeroContent(
    val item: FeaturedItem,
)
