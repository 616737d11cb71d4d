/*
 * Immutable data for one guide row: the channel, its now-line position and its shows.
 */
package app.player

import java.util.ArrayList

data class GuideRow(
    val name: String,
    val num: String,
    val logoUrl: String?,
    val isActiveChannel: Boolean,
    val nowLineFrac: Float,
    val shows: ArrayList<GuideShow>,
)
