/*
 * Defines the four content kinds: live TV, movies, series and episodes.
 */
package com.renvalor.debridxtreamiptv.data.model

enum class ContentType {
    LIVE_TV,
    MOVIE,
    SERIES,
    EPISODE
}
