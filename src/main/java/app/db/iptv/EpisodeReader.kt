/*
 * Runs a RoomRawQuery in one of three ways picked by kind. Kinds 0 and 1 only bind arguments to a
 * statement the caller passes in and return Unit. Kinds 2 and 3 prepare the SQL on a connection,
 * bind, and map every row into an EpisodeEntity2 list. Any other kind binds, steps once and
 * returns the first column as an Int. The input must be a statement or a connection to match the
 * kind, or the cast throws, and only the mapping path closes the statement itself.
 */
package app.db.iptv

import app.cache3.EpisodeEntity2

class EpisodeReader(
    private val place: androidx.room.RoomRawQuery,
    private val kind: Int
) : (Any?) -> Any {

    override fun invoke(input: Any?): Any {
        val statement: androidx.sqlite.SQLiteStatement

        // Commands (0, 1) only bind; queries (2, 3) prepare, bind and map rows
        when (kind) {
            0, 1 -> {
                // The statement is bound but not stepped or closed here.
                statement = input as androidx.sqlite.SQLiteStatement
                place.getBindingFunction().invoke(statement)
                return Unit
            }
            2, 3 -> {
                val db = input as androidx.sqlite.SQLiteConnection
                // This path prepares its own statement, so the finally below is what closes it.
                statement = db.prepare(place.sql)
                place.getBindingFunction().invoke(statement)
            }
            else -> {
                // Scalar query
                statement = input as androidx.sqlite.SQLiteStatement
                place.getBindingFunction().invoke(statement)
                // No row returns 0; toInt keeps only the low 32 bits, so a value of 2^32+1 comes
                // back as 1.
                return if (statement.step()) {
                    statement.getLong(0).toInt()
                } else {
                    0
                }
            }
        }

        val list = ArrayList<EpisodeEntity2>()
        try {
            // Indices
            val idxId = androidx.room.util.getColumnIndexOrThrow(statement, "episode_id")
            val idxSeriesId = androidx.room.util.getColumnIndexOrThrow(statement, "series_id")
            val idxSeason = androidx.room.util.getColumnIndexOrThrow(statement, "season_number")
            val idxEpisode = androidx.room.util.getColumnIndexOrThrow(statement, "episode_number")
            val idxTitle = androidx.room.util.getColumnIndexOrThrow(statement, "title")
            val idxExt = androidx.room.util.getColumnIndexOrThrow(statement, "container_extension")
            val idxStream = androidx.room.util.getColumnIndexOrThrow(statement, "stream_type")
            val idxDurSecs = androidx.room.util.getColumnIndexOrThrow(statement, "duration_secs")
            val idxAdded = androidx.room.util.getColumnIndexOrThrow(statement, "added")
            val idxCustomSid = androidx.room.util.getColumnIndexOrThrow(statement, "custom_sid")
            val idxDirectSrc = androidx.room.util.getColumnIndexOrThrow(statement, "direct_source")
            val idxThumb = androidx.room.util.getColumnIndexOrThrow(statement, "thumbnail")
            val idxPlot = androidx.room.util.getColumnIndexOrThrow(statement, "plot")
            val idxCast = androidx.room.util.getColumnIndexOrThrow(statement, "cast")
            val idxDirector = androidx.room.util.getColumnIndexOrThrow(statement, "director")
            val idxGenre = androidx.room.util.getColumnIndexOrThrow(statement, "genre")
            val idxRelease = androidx.room.util.getColumnIndexOrThrow(statement, "release_date")
            val idxRating = androidx.room.util.getColumnIndexOrThrow(statement, "rating")
            val idxWatched = androidx.room.util.getColumnIndexOrThrow(statement, "is_watched")
            val idxResume = androidx.room.util.getColumnIndexOrThrow(statement, "resume_position")
            val idxDuration = androidx.room.util.getColumnIndexOrThrow(statement, "duration")
            val idxCached = androidx.room.util.getColumnIndexOrThrow(statement, "cached_at")

            while (statement.step()) {
                // episode_id and series_id are read without a null check; each nullable text
                // column is checked with isNull first, and is_watched is stored as an integer
                // where any nonzero value means true.
                list.add(
                    EpisodeEntity2(
                        statement.getText(idxId),
                        statement.getText(idxSeriesId),
                        statement.getLong(idxSeason).toInt(),
                        statement.getLong(idxEpisode).toInt(),
                        if (statement.isNull(idxTitle)) null else statement.getText(idxTitle),
                        if (statement.isNull(idxExt)) null else statement.getText(idxExt),
                        if (statement.isNull(idxStream)) null else statement.getText(idxStream),
                        if (statement.isNull(idxDurSecs)) null else statement.getText(idxDurSecs),
                        if (statement.isNull(idxAdded)) null else statement.getText(idxAdded),
                        if (statement.isNull(idxCustomSid)) null else statement.getText(idxCustomSid),
                        if (statement.isNull(idxDirectSrc)) null else statement.getText(idxDirectSrc),
                        if (statement.isNull(idxThumb)) null else statement.getText(idxThumb),
                        if (statement.isNull(idxPlot)) null else statement.getText(idxPlot),
                        if (statement.isNull(idxCast)) null else statement.getText(idxCast),
                        if (statement.isNull(idxDirector)) null else statement.getText(idxDirector),
                        if (statement.isNull(idxGenre)) null else statement.getText(idxGenre),
                        if (statement.isNull(idxRelease)) null else statement.getText(idxRelease),
                        if (statement.isNull(idxRating)) null else statement.getText(idxRating),
                        statement.getLong(idxWatched).toInt() != 0,
                        statement.getLong(idxResume),
                        statement.getLong(idxDuration),
                        statement.getLong(idxCached)
                    )
                )
            }
        } finally {
            // Runs even when an index lookup or row read throws, so the prepared statement never
            // outlives this call.
            statement.close()
        }
        // Empty when the query matched no rows.
        return list
    }
}
