/*
 * Runs one of five fixed SQLite operations chosen by operation, each binding idArg as text and
 * numberArg as an integer to the statement's placeholders. The argument is cast to a statement for
 * operation 0 and to a connection otherwise, so a null or wrong-typed argument throws
 * ClassCastException. Operations 1 and 2 read rows into EpisodeEntity2 or SystemIdInfo, while 3
 * and the rest run updates on workspec and return Unit. Each branch that prepares a statement
 * closes it in finally, even when binding or reading throws.
 */
package app.data.query

import app.cache3.EpisodeEntity2

/**
 * As a function of type (Any?) -> Any?, an instance can be passed where a lambda over a connection
 * or statement is expected. Callers must cast the result, which is Unit, a List<EpisodeEntity2> or
 * a nullable SystemIdInfo depending on operation.
 */
class DbStatementAction (
    val idArg: String,
    val numberArg: Int,
    val operation: Int
) : (Any?) -> Any? {

    // operation selects the statement; 0 binds an already prepared statement, 4 and above update the stop reason
    override fun invoke(p1: Any?): Any? =
        when (operation) {
            // Operation 0 neither prepares nor closes anything: the caller owns the statement, and
            // this branch only fills placeholders 1 and 2.
            0 -> {
                (p1 as androidx.sqlite.SQLiteStatement).apply {
                    bindText(1, idArg)
                    // Int is widened to Long because numbers are bound through bindLong.
                    bindLong(2, numberArg.toLong())
                }
                // The value of apply is discarded, so the branch evaluates to Unit like the update
                // branches.
                Unit
            }
            1 -> {
                // This is the same query as SeriesDao.getEpisodesForSeason: the rows of one season
                // of one series, lowest episode number first.
                val stmt = (p1 as androidx.sqlite.SQLiteConnection).prepare("SELECT * FROM episodes_v2_core WHERE series_id = ? AND season_number = ? ORDER BY episode_number ASC")
                try {
                    stmt.bindText(1, idArg)
                    stmt.bindLong(2, numberArg.toLong())
                    // Column indices are looked up by name once, before any row is stepped, so the
                    // code does not depend on the table's column order. A missing column throws
                    // before any row is read.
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
                    // The list stays empty when no row matches, so the caller gets an empty list
                    // rather than null.
                    val results = mutableListOf<EpisodeEntity2>()
                    // Each call to step moves to the next row and returns false after the last
                    // one, which ends the loop.
                    while (stmt.step()) {
                        val _item: EpisodeEntity2
                        val _tmpEpisodeId: String
                        // The key columns are read without an isNull check, so they are treated as
                        // never null.
                        _tmpEpisodeId = stmt.getText(_columnIndexOfEpisodeId)
                        val _tmpSeriesId: String
                        _tmpSeriesId = stmt.getText(_columnIndexOfSeriesId)
                        val _tmpSeasonNumber: Int
                        // SQLite integers come back as Long and are narrowed here; a value beyond
                        // Int range wraps, for example 2147483648 becomes -2147483648.
                        _tmpSeasonNumber = stmt.getLong(_columnIndexOfSeasonNumber).toInt()
                        val _tmpEpisodeNumber: Int
                        _tmpEpisodeNumber = stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
                        // Each nullable text column is checked with isNull first, so SQL NULL
                        // becomes Kotlin null rather than going through getText.
                        val _tmpTitle: String?
                        if (stmt.isNull(_columnIndexOfTitle)) {
                            _tmpTitle = null
                        } else {
                            _tmpTitle = stmt.getText(_columnIndexOfTitle)
                        }
                        val _tmpContainerExtension: String?
                        if (stmt.isNull(_columnIndexOfContainerExtension)) {
                            _tmpContainerExtension = null
                        } else {
                            _tmpContainerExtension = stmt.getText(_columnIndexOfContainerExtension)
                        }
                        val _tmpStreamType: String?
                        if (stmt.isNull(_columnIndexOfStreamType)) {
                            _tmpStreamType = null
                        } else {
                            _tmpStreamType = stmt.getText(_columnIndexOfStreamType)
                        }
                        val _tmpDurationSecs: String?
                        if (stmt.isNull(_columnIndexOfDurationSecs)) {
                            _tmpDurationSecs = null
                        } else {
                            _tmpDurationSecs = stmt.getText(_columnIndexOfDurationSecs)
                        }
                        val _tmpAdded: String?
                        if (stmt.isNull(_columnIndexOfAdded)) {
                            _tmpAdded = null
                        } else {
                            _tmpAdded = stmt.getText(_columnIndexOfAdded)
                        }
                        val _tmpCustomSid: String?
                        if (stmt.isNull(_columnIndexOfCustomSid)) {
                            _tmpCustomSid = null
                        } else {
                            _tmpCustomSid = stmt.getText(_columnIndexOfCustomSid)
                        }
                        val _tmpDirectSource: String?
                        if (stmt.isNull(_columnIndexOfDirectSource)) {
                            _tmpDirectSource = null
                        } else {
                            _tmpDirectSource = stmt.getText(_columnIndexOfDirectSource)
                        }
                        val _tmpThumbnail: String?
                        if (stmt.isNull(_columnIndexOfThumbnail)) {
                            _tmpThumbnail = null
                        } else {
                            _tmpThumbnail = stmt.getText(_columnIndexOfThumbnail)
                        }
                        val _tmpPlot: String?
                        if (stmt.isNull(_columnIndexOfPlot)) {
                            _tmpPlot = null
                        } else {
                            _tmpPlot = stmt.getText(_columnIndexOfPlot)
                        }
                        val _tmpCast: String?
                        if (stmt.isNull(_columnIndexOfCast)) {
                            _tmpCast = null
                        } else {
                            _tmpCast = stmt.getText(_columnIndexOfCast)
                        }
                        val _tmpDirector: String?
                        if (stmt.isNull(_columnIndexOfDirector)) {
                            _tmpDirector = null
                        } else {
                            _tmpDirector = stmt.getText(_columnIndexOfDirector)
                        }
                        val _tmpGenre: String?
                        if (stmt.isNull(_columnIndexOfGenre)) {
                            _tmpGenre = null
                        } else {
                            _tmpGenre = stmt.getText(_columnIndexOfGenre)
                        }
                        val _tmpReleaseDate: String?
                        if (stmt.isNull(_columnIndexOfReleaseDate)) {
                            _tmpReleaseDate = null
                        } else {
                            _tmpReleaseDate = stmt.getText(_columnIndexOfReleaseDate)
                        }
                        val _tmpRating: String?
                        if (stmt.isNull(_columnIndexOfRating)) {
                            _tmpRating = null
                        } else {
                            _tmpRating = stmt.getText(_columnIndexOfRating)
                        }
                        val _tmpIsWatched: Boolean
                        val _tmp: Int
                        _tmp = stmt.getLong(_columnIndexOfIsWatched).toInt()
                        // is_watched is stored as an integer: any non-zero value, such as 1 or 2,
                        // gives true, and only 0 gives false.
                        _tmpIsWatched = _tmp != 0
                        val _tmpResumePosition: Long
                        _tmpResumePosition = stmt.getLong(_columnIndexOfResumePosition)
                        val _tmpDuration: Long
                        _tmpDuration = stmt.getLong(_columnIndexOfDuration)
                        val _tmpCachedAt: Long
                        _tmpCachedAt = stmt.getLong(_columnIndexOfCachedAt)
                        // The arguments are positional, so their order must match the
                        // EpisodeEntity2 constructor exactly. Adding a column takes both an index
                        // lookup above and a slot here.
                        _item = EpisodeEntity2(_tmpEpisodeId,_tmpSeriesId,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpTitle,_tmpContainerExtension,_tmpStreamType,_tmpDurationSecs,_tmpAdded,_tmpCustomSid,_tmpDirectSource,_tmpThumbnail,_tmpPlot,_tmpCast,_tmpDirector,_tmpGenre,_tmpReleaseDate,_tmpRating,_tmpIsWatched,_tmpResumePosition,_tmpDuration,_tmpCachedAt)
                        results.add(_item)
                    }
                    results
                } finally {
                    // Closing in finally releases the prepared statement both on a normal return
                    // and when reading throws.
                    stmt.close()
                }
            }
            2 -> {
                // work_spec_id and generation together select the row, and only the first matching
                // row is read.
                val stmt = (p1 as androidx.sqlite.SQLiteConnection).prepare("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?")
                try {
                    // This stays null when step finds no row, and that null is what the branch
                    // returns.
                    var _result: androidx.work.impl.model.SystemIdInfo? = null
                    stmt.bindText(1, idArg)
                    stmt.bindLong(2, numberArg.toLong())
                    val _columnIndexOfWorkSpecId = androidx.room.util.getColumnIndexOrThrow(stmt, "work_spec_id")
                    val _columnIndexOfGeneration = androidx.room.util.getColumnIndexOrThrow(stmt, "generation")
                    val _columnIndexOfSystemId = androidx.room.util.getColumnIndexOrThrow(stmt, "system_id")
                    if (stmt.step()) {
                        val _tmpWorkSpecId: String
                        _tmpWorkSpecId = stmt.getText(_columnIndexOfWorkSpecId)
                        val _tmpGeneration: Int
                        _tmpGeneration = stmt.getLong(_columnIndexOfGeneration).toInt()
                        val _tmpSystemId: Int
                        _tmpSystemId = stmt.getLong(_columnIndexOfSystemId).toInt()
                        // The object is built only when a row exists, and all three columns are
                        // read without null checks.
                        _result = androidx.work.impl.model.SystemIdInfo(_tmpWorkSpecId,_tmpGeneration,_tmpSystemId)
                    }
                    _result
                } finally {
                    stmt.close()
                }
            }

            3 -> {
                // Sets the override to 9223372036854775807, the largest Long value, on the row
                // whose id and override generation match the bound arguments. When no row matches,
                // nothing changes.
                val _stmt = (p1 as androidx.sqlite.SQLiteConnection).prepare("UPDATE workspec SET next_schedule_time_override=9223372036854775807 WHERE (id=? AND next_schedule_time_override_generation=?)")
                try {
                    _stmt.bindText(1, idArg)
                    _stmt.bindLong(2, numberArg.toLong())
                    // step runs once to carry out the update; its result is not used.
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
                Unit
            }
            else -> {
                // Unlike the other branches, the integer is bound first, because the stop_reason
                // placeholder comes before the id placeholder in this SQL.
                val _stmt = (p1 as androidx.sqlite.SQLiteConnection).prepare("UPDATE workspec SET stop_reason=? WHERE id=?")
                try {
                    _stmt.bindLong(1, numberArg.toLong())
                    _stmt.bindText(2, idArg)
                    _stmt.step()
                } finally {
                    _stmt.close()
                }
                Unit
            }
        }

    /**
     * The parameter order is swapped relative to the primary constructor, and operation is fixed
     * at 4, so this form always takes the stop_reason update branch.
     */
    constructor(numberArg: Int, idArg: String) : this(idArg, numberArg, 4)
}
