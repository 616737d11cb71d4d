package app.data.query

import app.cache3.EpisodeEntity2

/**
 * A function object whose operation code picks one statement. idArg and numberArg are bound
 * differently per branch, so the same pair means different columns depending on operation.
 */
class DbStatementAction (
    val idArg: String,
    val numberArg: Int,
    val operation: Int
) : (Any?) -> Any? {

    // operation selects the statement; 0 binds an already prepared statement, 4 and above update the stop reason
    override fun invoke(p1: Any?): Any? =
        when (operation) {
            // Only binds parameters into a statement the caller passed in. It neither steps nor
            // closes it, so the caller owns that statement.
            0 -> {
                (p1 as f5.c_2).apply {
                    s(1, idArg)
                    // Int is widened to Long because numbers are bound through c as Long.
                    c(2, numberArg.toLong())
                }
                Unit
            }
            // Lists the episodes of series idArg in season numberArg, ascending by episode number.
            // It gives an empty list when nothing matches.
            1 -> {
                val stmt = (p1 as f5.a_2).W("SELECT * FROM episodes_v2_core WHERE series_id = ? AND season_number = ? ORDER BY episode_number ASC")
                // The finally closes the statement even if binding or reading a row throws.
                try {
                    stmt.s(1, idArg)
                    stmt.c(2, numberArg.toLong())
                    // Column indexes are resolved by name once, before the loop, so the positions
                    // of the SELECT * columns can change without breaking the reads.
                    val _columnIndexOfEpisodeId = ya.b_2.t(stmt, "episode_id")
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
                    val results = mutableListOf<EpisodeEntity2>()
                    // Each true result from Q yields one row to convert. The loop ends at the
                    // first false.
                    while (stmt.Q()) {
                        val _item: EpisodeEntity2
                        val _tmpEpisodeId: String
                        // Episode and series ids are read with no isNull check, so these columns
                        // are treated as never NULL.
                        _tmpEpisodeId = stmt.G(_columnIndexOfEpisodeId)
                        val _tmpSeriesId: String
                        _tmpSeriesId = stmt.G(_columnIndexOfSeriesId)
                        val _tmpSeasonNumber: Int
                        // Stored as Long and narrowed with toInt, so a value outside the Int range
                        // wraps instead of failing.
                        _tmpSeasonNumber = stmt.getLong(_columnIndexOfSeasonNumber).toInt()
                        val _tmpEpisodeNumber: Int
                        _tmpEpisodeNumber = stmt.getLong(_columnIndexOfEpisodeNumber).toInt()
                        val _tmpTitle: String?
                        if (stmt.isNull(_columnIndexOfTitle)) {
                            _tmpTitle = null
                        } else {
                            _tmpTitle = stmt.G(_columnIndexOfTitle)
                        }
                        val _tmpContainerExtension: String?
                        if (stmt.isNull(_columnIndexOfContainerExtension)) {
                            _tmpContainerExtension = null
                        } else {
                            _tmpContainerExtension = stmt.G(_columnIndexOfContainerExtension)
                        }
                        val _tmpStreamType: String?
                        if (stmt.isNull(_columnIndexOfStreamType)) {
                            _tmpStreamType = null
                        } else {
                            _tmpStreamType = stmt.G(_columnIndexOfStreamType)
                        }
                        val _tmpDurationSecs: String?
                        if (stmt.isNull(_columnIndexOfDurationSecs)) {
                            _tmpDurationSecs = null
                        } else {
                            _tmpDurationSecs = stmt.G(_columnIndexOfDurationSecs)
                        }
                        val _tmpAdded: String?
                        if (stmt.isNull(_columnIndexOfAdded)) {
                            _tmpAdded = null
                        } else {
                            _tmpAdded = stmt.G(_columnIndexOfAdded)
                        }
                        val _tmpCustomSid: String?
                        if (stmt.isNull(_columnIndexOfCustomSid)) {
                            _tmpCustomSid = null
                        } else {
                            _tmpCustomSid = stmt.G(_columnIndexOfCustomSid)
                        }
                        val _tmpDirectSource: String?
                        if (stmt.isNull(_columnIndexOfDirectSource)) {
                            _tmpDirectSource = null
                        } else {
                            _tmpDirectSource = stmt.G(_columnIndexOfDirectSource)
                        }
                        val _tmpThumbnail: String?
                        if (stmt.isNull(_columnIndexOfThumbnail)) {
                            _tmpThumbnail = null
                        } else {
                            _tmpThumbnail = stmt.G(_columnIndexOfThumbnail)
                        }
                        val _tmpPlot: String?
                        if (stmt.isNull(_columnIndexOfPlot)) {
                            _tmpPlot = null
                        } else {
                            _tmpPlot = stmt.G(_columnIndexOfPlot)
                        }
                        val _tmpCast: String?
                        if (stmt.isNull(_columnIndexOfCast)) {
                            _tmpCast = null
                        } else {
                            _tmpCast = stmt.G(_columnIndexOfCast)
                        }
                        val _tmpDirector: String?
                        if (stmt.isNull(_columnIndexOfDirector)) {
                            _tmpDirector = null
                        } else {
                            _tmpDirector = stmt.G(_columnIndexOfDirector)
                        }
                        val _tmpGenre: String?
                        if (stmt.isNull(_columnIndexOfGenre)) {
                            _tmpGenre = null
                        } else {
                            _tmpGenre = stmt.G(_columnIndexOfGenre)
                        }
                        val _tmpReleaseDate: String?
                        if (stmt.isNull(_columnIndexOfReleaseDate)) {
                            _tmpReleaseDate = null
                        } else {
                            _tmpReleaseDate = stmt.G(_columnIndexOfReleaseDate)
                        }
                        val _tmpRating: String?
                        if (stmt.isNull(_columnIndexOfRating)) {
                            _tmpRating = null
                        } else {
                            _tmpRating = stmt.G(_columnIndexOfRating)
                        }
                        val _tmpIsWatched: Boolean
                        val _tmp: Int
                        _tmp = stmt.getLong(_columnIndexOfIsWatched).toInt()
                        // is_watched is an integer flag; any non-zero value counts as watched, not
                        // only 1.
                        _tmpIsWatched = _tmp != 0
                        val _tmpResumePosition: Long
                        _tmpResumePosition = stmt.getLong(_columnIndexOfResumePosition)
                        val _tmpDuration: Long
                        _tmpDuration = stmt.getLong(_columnIndexOfDuration)
                        val _tmpCachedAt: Long
                        _tmpCachedAt = stmt.getLong(_columnIndexOfCachedAt)
                        // Arguments are positional here, so their order must follow the
                        // EpisodeEntity2 constructor exactly. Swapping two String fields would
                        // still compile.
                        _item = EpisodeEntity2(_tmpEpisodeId,_tmpSeriesId,_tmpSeasonNumber,_tmpEpisodeNumber,_tmpTitle,_tmpContainerExtension,_tmpStreamType,_tmpDurationSecs,_tmpAdded,_tmpCustomSid,_tmpDirectSource,_tmpThumbnail,_tmpPlot,_tmpCast,_tmpDirector,_tmpGenre,_tmpReleaseDate,_tmpRating,_tmpIsWatched,_tmpResumePosition,_tmpDuration,_tmpCachedAt)
                        results.add(_item)
                    }
                    results
                } finally {
                    stmt.close()
                }
            }
            // Reads at most one row for work_spec_id idArg and generation numberArg. It gives null
            // when no row matches.
            2 -> {
                val stmt = (p1 as f5.a_2).W("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?")
                try {
                    var _result: x5.f_2? = null
                    stmt.s(1, idArg)
                    stmt.c(2, numberArg.toLong())
                    val _columnIndexOfWorkSpecId = ya.b_2.t(stmt, "work_spec_id")
                    val _columnIndexOfGeneration = ya.b_2.t(stmt, "generation")
                    val _columnIndexOfSystemId = ya.b_2.t(stmt, "system_id")
                    // An if, not a while, so any rows after the first are ignored.
                    if (stmt.Q()) {
                        val _tmpWorkSpecId: String
                        _tmpWorkSpecId = stmt.G(_columnIndexOfWorkSpecId)
                        val _tmpGeneration: Int
                        _tmpGeneration = stmt.getLong(_columnIndexOfGeneration).toInt()
                        val _tmpSystemId: Int
                        _tmpSystemId = stmt.getLong(_columnIndexOfSystemId).toInt()
                        _result = x5.f_2(_tmpWorkSpecId,_tmpGeneration,_tmpSystemId)
                    }
                    _result
                } finally {
                    stmt.close()
                }
            }

            3 -> {
                // 9223372036854775807 is Long.MAX_VALUE. The update only touches rows whose
                // override generation equals numberArg, so an override with another generation is
                // left as it is.
                val _stmt = (p1 as f5.a_2).W("UPDATE workspec SET next_schedule_time_override=9223372036854775807 WHERE (id=? AND next_schedule_time_override_generation=?)")
                try {
                    _stmt.s(1, idArg)
                    _stmt.c(2, numberArg.toLong())
                    // Q runs once to carry out the update; its result is not used.
                    _stmt.Q()
                } finally {
                    _stmt.close()
                }
                Unit
            }
            else -> {
                // Every operation outside 0..3 lands here, including negative values.
                val _stmt = (p1 as f5.a_2).W("UPDATE workspec SET stop_reason=? WHERE id=?")
                try {
                    // The binding order is reversed: numberArg fills the first placeholder
                    // (stop_reason) and idArg the second (id).
                    _stmt.c(1, numberArg.toLong())
                    _stmt.s(2, idArg)
                    _stmt.Q()
                } finally {
                    _stmt.close()
                }
                Unit
            }
        }

    /**
     * Takes the number before the id and always selects the stop-reason update.
     */
    constructor(numberArg: Int, idArg: String) : this(idArg, numberArg, 4)
}
