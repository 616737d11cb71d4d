/*
 * Pairs a series id with its season and episode counts.
 */
package app.db.iptv

data class SeriesEpisodeCounts(
    val seriesId: String,
    val seasonCount: Int,
    val episodeCount: Int,
)
