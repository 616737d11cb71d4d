package app.database.files

/**
 * Identity keys of episodes in the watched_state table, so the detail screens and the player
 * read and write the same row. An Xtream episode is keyed by its series, season, number and id
 * ("series:12:s1:e3:5001"); an episode known only by metadata (debrid) by the series name and
 * year ("meta:harbour lights:2020:s1:e3").
 */
class PlaybackUrlBuilder {
    companion object {
        /** A movie's watched-state key: its stream id (what the player records), else "title (year)". */
        @JvmStatic
        fun buildIdentityKey(sourceId: String, title: String?, year: String?): String =
            sourceId.ifBlank { title.orEmpty() + (year?.let { " ($it)" } ?: "") }

        @JvmStatic
        fun buildEpisodeUrl(season: Int?, episodeId: String?, seriesId: String?, title: String?, episodeNumber: Int?): String =
            "series:${seriesId.orEmpty()}:s${season ?: 0}:e${episodeNumber ?: 0}:${episodeId?.takeIf { it.isNotBlank() } ?: title.orEmpty()}"

        /** The same key under the name the player uses. */
        @JvmStatic
        fun buildWatchKey(season: Int?, episodeId: String?, seriesId: String?, title: String?, episodeNumber: Int?): String =
            buildEpisodeUrl(season, episodeId, seriesId, title, episodeNumber)

        @JvmStatic
        fun buildMetadataUrl(seriesId: String?, season: Int, episodeNumber: Int?, seriesName: String?, year: String?, idOrTitle: String?): String =
            if (seriesName.isNullOrBlank()) buildEpisodeUrl(season, idOrTitle, seriesId, idOrTitle, episodeNumber)
            else "meta:${seriesName.trim().lowercase()}:${year.orEmpty()}:s$season:e${episodeNumber ?: 0}"
    }
}
