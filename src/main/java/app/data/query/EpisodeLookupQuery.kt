/*
 * Looks up a single episode by series id, season number and episode number on a given SQLite
 * connection and maps it to EpisodeEntity2, or returns null when none matches. Each invoke
 * prepares the statement, binds the three keys, resolves column indices by name, reads at most one
 * row and closes the statement in finally. The row mapping matches the one in DbStatementAction's
 * operation 1.
 */
package app.data.query

import app.cache3.EpisodeEntity2

/**
 * Holds only the lookup keys; the connection arrives with each invoke, and invoke changes no
 * state, so one instance can be run more than once.
 */
class EpisodeLookupQuery(
    private val seriesId: String,
    private val season: Int,
    private val episode: Int
) : (Any) -> EpisodeEntity2? {

    override fun invoke(p1: Any): EpisodeEntity2? {
        // The cast throws ClassCastException when the argument is not a SQLiteConnection.
        val connection = p1 as androidx.sqlite.SQLiteConnection
        // With LIMIT 1 at most one row comes back. With no ORDER BY, which row that is stays
        // unspecified when several share all three keys.
        val sql = "SELECT * FROM episodes_v2_core WHERE series_id = ? AND season_number = ? AND episode_number = ? LIMIT 1"
        val stmt = connection.prepare(sql)
        try {
            // Placeholder numbers follow their order in the SQL: 1 is series_id, 2 is
            // season_number, 3 is episode_number. The Ints are widened for bindLong.
            stmt.bindText(1, seriesId)
            stmt.bindLong(2, season.toLong())
            stmt.bindLong(3, episode.toLong())

            // Get column indices
            val _columnIndexOfEpisodeId = androidx.room.util.getColumnIndexOrThrow(stmt, "episode_id")
            val _columnIndexOfSeriesId = androidx.room.util.getColumnIndexOrThrow(stmt, "series_id")
            val _columnIndexOfSeasonNumber = androidx.room.util.getColumnIndexOrThrow(stmt, "season_number")
            val _columnIndexOfEpisodeNumber = androidx.room.util.getColumnIndexOrThrow(stmt, "episode_number")
            val _columnIndexOfTitle = androidx.room.util.getColumnIndexOrThrow(stmt, "title")
            val _columnIndexOfContainerExtension = androidx.room.util.getColumnIndexOrThrow(stmt, "container_extension")
            val _columnIndexOfStreamType = androidx.room.util.getColumnIndexOrThrow(stmt, "stream_type")
            val _columnIndexOfDurationSecs = androidx.room.util.getColumnIndexOrThrow(stmt, "duration_secs")
            val _columnIndexOfAdded = androidx.room.util.getColumnIndexOrThrow(stmt, "added")
            val _columnIndexOfCustomSid = androidx.room.util.getColumnIndexOrThrow(stmt, "custom_sid")
            val _columnIndexOfDirectSource = androidx.room.util.getColumnIndexOrThrow(stmt, "direct_source")
            val _columnIndexOfThumbnail = androidx.room.util.getColumnIndexOrThrow(stmt, "thumbnail")
            val _columnIndexOfPlot = androidx.room.util.getColumnIndexOrThrow(stmt, "plot")
            val _columnIndexOfCast = androidx.room.util.getColumnIndexOrThrow(stmt, "cast")
            val _columnIndexOfDirector = androidx.room.util.getColumnIndexOrThrow(stmt, "director")
            val _columnIndexOfGenre = androidx.room.util.getColumnIndexOrThrow(stmt, "genre")
            val _columnIndexOfReleaseDate = androidx.room.util.getColumnIndexOrThrow(stmt, "release_date")
            val _columnIndexOfRating = androidx.room.util.getColumnIndexOrThrow(stmt, "rating")
            val _columnIndexOfIsWatched = androidx.room.util.getColumnIndexOrThrow(stmt, "is_watched")
            val _columnIndexOfResumePosition = androidx.room.util.getColumnIndexOrThrow(stmt, "resume_position")
            val _columnIndexOfDuration = androidx.room.util.getColumnIndexOrThrow(stmt, "duration")
            val _columnIndexOfCachedAt = androidx.room.util.getColumnIndexOrThrow(stmt, "cached_at")

            // A single step decides the result: true means a row is positioned and gets mapped,
            // false means there is no match and null is returned.
            return if (stmt.step()) {
                // The key and numeric columns are read without isNull, while each nullable text
                // column maps SQL NULL to null. isWatched is true for any non-zero integer.
                EpisodeEntity2(
                    episodeId = stmt.getText(_columnIndexOfEpisodeId),
                    seriesId = stmt.getText(_columnIndexOfSeriesId),
                    seasonNumber = stmt.getLong(_columnIndexOfSeasonNumber).toInt(),
                    episodeNumber = stmt.getLong(_columnIndexOfEpisodeNumber).toInt(),
                    title = if (stmt.isNull(_columnIndexOfTitle)) null else stmt.getText(_columnIndexOfTitle),
                    containerExtension = if (stmt.isNull(_columnIndexOfContainerExtension)) null else stmt.getText(_columnIndexOfContainerExtension),
                    streamType = if (stmt.isNull(_columnIndexOfStreamType)) null else stmt.getText(_columnIndexOfStreamType),
                    durationSecs = if (stmt.isNull(_columnIndexOfDurationSecs)) null else stmt.getText(_columnIndexOfDurationSecs),
                    added = if (stmt.isNull(_columnIndexOfAdded)) null else stmt.getText(_columnIndexOfAdded),
                    customSid = if (stmt.isNull(_columnIndexOfCustomSid)) null else stmt.getText(_columnIndexOfCustomSid),
                    directSource = if (stmt.isNull(_columnIndexOfDirectSource)) null else stmt.getText(_columnIndexOfDirectSource),
                    thumbnail = if (stmt.isNull(_columnIndexOfThumbnail)) null else stmt.getText(_columnIndexOfThumbnail),
                    plot = if (stmt.isNull(_columnIndexOfPlot)) null else stmt.getText(_columnIndexOfPlot),
                    cast = if (stmt.isNull(_columnIndexOfCast)) null else stmt.getText(_columnIndexOfCast),
                    director = if (stmt.isNull(_columnIndexOfDirector)) null else stmt.getText(_columnIndexOfDirector),
                    genre = if (stmt.isNull(_columnIndexOfGenre)) null else stmt.getText(_columnIndexOfGenre),
                    releaseDate = if (stmt.isNull(_columnIndexOfReleaseDate)) null else stmt.getText(_columnIndexOfReleaseDate),
                    rating = if (stmt.isNull(_columnIndexOfRating)) null else stmt.getText(_columnIndexOfRating),
                    isWatched = stmt.getLong(_columnIndexOfIsWatched).toInt() != 0,
                    resumePosition = stmt.getLong(_columnIndexOfResumePosition),
                    duration = stmt.getLong(_columnIndexOfDuration),
                    cachedAt = stmt.getLong(_columnIndexOfCachedAt)
                )
            } else null
        } finally {
            // This runs after the return value is computed, so the statement is closed whether a
            // row was found, none was, or reading threw.
            stmt.close()
        }
    }
}
