/*
 * Holds one season's details as nullable strings, including the season number.
 */
package com.renvalor.debridxtreamiptv.data.model

data class XtreamSeasonInfo(
    val season_number: String?,
    val name: String?,
    val overview: String?,
    val air_date: String?,
    val cover: String?
)
