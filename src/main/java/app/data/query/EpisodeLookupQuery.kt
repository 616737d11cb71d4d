package app.data.query

import app.cache3.EpisodeEntity2

/**
 * Looks up a single episode by series, season and episode number. It returns null when no row
 * matches.
 */
class EpisodeLookupQuery(
    private val seriesId: String,
    private val season: Int,
    private val episode: Int
) : (Any) -> EpisodeEntity2? {

    override fun invoke(p1: Any): EpisodeEntity2? {
        val connection = p1 as f5.a_2
        // LIMIT 1 with no ORDER BY: if duplicates exist, which row comes back is not fixed.
        val sql = "SELECT * FROM episodes_v2_core WHERE series_id = ? AND season_number = ? AND episode_number = ? LIMIT 1"
        val stmt = connection.W(sql)
        // The statement is closed in finally on every path, including the early null return and
        // exceptions.
        try {
            stmt.s(1, seriesId)
            stmt.c(2, season.toLong())
            stmt.c(3, episode.toLong())

            // Get column indices
            val _columnIndexOfEpisodeId = ya.b_2.t(stmt, "episode_id")
            // As with the episode id, series id is read without an isNull check, so a NULL here is
            // not turned into null.
            val _columnIndexOfSeriesId = ya.b_2.t(stmt, "series_id")
            val _columnIndexOfSeasonNumber = ya.b_2.t(stmt, "season_number")
            val _columnIndexOfEpisodeNumber = ya.b_2.t(stmt, "episode_number")
            val _columnIndexOfTitle = ya.b_2.t(stmt, "title")
            val _columnIndexOfContainerExtension = ya.b_2.t(stmt, "container_extension")
            val _columnIndexOfStreamType = ya.b_2.t(stmt, "stream_type")
            val _columnIndexOfDurationSecs = ya.b_2.t(stmt, "duration_secs")
            val _columnIndexOfAdded = ya.b_2.t(stmt, "added")
            val _columnIndexOfCustomSid = ya.b_2.t(stmt, "custom_sid")
            val _columnIndexOfDirectSource = ya.b_2.t(stmt, "direct_source")
            val _columnIndexOfThumbnail = ya.b_2.t(stmt, "thumbnail")
            val _columnIndexOfPlot = ya.b_2.t(stmt, "plot")
            val _columnIndexOfCast = ya.b_2.t(stmt, "cast")
            val _columnIndexOfDirector = ya.b_2.t(stmt, "director")
            val _columnIndexOfGenre = ya.b_2.t(stmt, "genre")
            val _columnIndexOfReleaseDate = ya.b_2.t(stmt, "release_date")
            val _columnIndexOfRating = ya.b_2.t(stmt, "rating")
            val _columnIndexOfIsWatched = ya.b_2.t(stmt, "is_watched")
            val _columnIndexOfResumePosition = ya.b_2.t(stmt, "resume_position")
            val _columnIndexOfDuration = ya.b_2.t(stmt, "duration")
            val _columnIndexOfCachedAt = ya.b_2.t(stmt, "cached_at")

            // Q is called once, so only the first result row is ever read.
            return if (stmt.Q()) {
                // Named arguments keep each column tied to its field whatever the constructor
                // order is. Nullable text columns go through isNull first.
                EpisodeEntity2(
                    episodeId = stmt.G(_columnIndexOfEpisodeId),
                    seriesId = stmt.G(_columnIndexOfSeriesId),
                    seasonNumber = stmt.getLong(_columnIndexOfSeasonNumber).toInt(),
                    episodeNumber = stmt.getLong(_columnIndexOfEpisodeNumber).toInt(),
                    title = if (stmt.isNull(_columnIndexOfTitle)) null else stmt.G(_columnIndexOfTitle),
                    containerExtension = if (stmt.isNull(_columnIndexOfContainerExtension)) null else stmt.G(_columnIndexOfContainerExtension),
                    streamType = if (stmt.isNull(_columnIndexOfStreamType)) null else stmt.G(_columnIndexOfStreamType),
                    durationSecs = if (stmt.isNull(_columnIndexOfDurationSecs)) null else stmt.G(_columnIndexOfDurationSecs),
                    added = if (stmt.isNull(_columnIndexOfAdded)) null else stmt.G(_columnIndexOfAdded),
                    customSid = if (stmt.isNull(_columnIndexOfCustomSid)) null else stmt.G(_columnIndexOfCustomSid),
                    directSource = if (stmt.isNull(_columnIndexOfDirectSource)) null else stmt.G(_columnIndexOfDirectSource),
                    thumbnail = if (stmt.isNull(_columnIndexOfThumbnail)) null else stmt.G(_columnIndexOfThumbnail),
                    plot = if (stmt.isNull(_columnIndexOfPlot)) null else stmt.G(_columnIndexOfPlot),
                    cast = if (stmt.isNull(_columnIndexOfCast)) null else stmt.G(_columnIndexOfCast),
                    director = if (stmt.isNull(_columnIndexOfDirector)) null else stmt.G(_columnIndexOfDirector),
                    genre = if (stmt.isNull(_columnIndexOfGenre)) null else stmt.G(_columnIndexOfGenre),
                    releaseDate = if (stmt.isNull(_columnIndexOfReleaseDate)) null else stmt.G(_columnIndexOfReleaseDate),
                    rating = if (stmt.isNull(_columnIndexOfRating)) null else stmt.G(_columnIndexOfRating),
                    isWatched = stmt.getLong(_columnIndexOfIsWatched).toInt() != 0,
                    resumePosition = stmt.getLong(_columnIndexOfResumePosition),
                    duration = stmt.getLong(_columnIndexOfDuration),
                    cachedAt = stmt.getLong(_columnIndexOfCachedAt)
                )
            } else null
        } finally {
            stmt.close()
        }
    }
}
