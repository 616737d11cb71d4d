/*
 * Serves three lookups through one entry point: a channel count, a name search in series_v2 and a
 * name search in vod_v2. Because the result is typed Any, callers get an Int for kind 0, a
 * List<SeriesEntity> for kind 1 and a List<VodEntity> for any other kind, and must cast
 * accordingly. The role of query and categoryId changes per branch. In the searches, query is the
 * name fragment and categoryId is an optional filter; the count uses both as equality values. Each
 * branch prepares one statement and closes it in finally.
 */
package app.db.iptv

import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import app.common.CoroutineUtils

/**
 * categoryId is nullable because only the two search branches accept null for it; kind 0 requires
 * it.
 */
class StreamSearchQuery(
    val query: String,
    val kind: Int,
    val categoryId: String?,
) : (androidx.sqlite.SQLiteConnection) -> Any {
    // kind 0 counts channels, 1 searches series, anything else searches VOD
    override fun invoke(connection: androidx.sqlite.SQLiteConnection): Any {
        when (kind) {
            0 -> {
                // query is bound to the categoryId placeholder and categoryId to the streamType
                // placeholder. A kind 0 caller therefore passes the category in query and the
                // stream type in categoryId.
                val _stmt = connection.prepare("SELECT COUNT(*) FROM channels WHERE categoryId = ? AND streamType = ?")
                try {
                    _stmt.bindText(1, query)
                    // categoryId!! throws NullPointerException for kind 0 when categoryId is null.
                    // Because it runs inside try, the prepared statement is still closed.
                    _stmt.bindText(2, categoryId!!)
                    // COUNT(*) without GROUP BY yields one row, so the 0 fallback only covers a
                    // step that returns false. toInt keeps just the low 32 bits of the Long.
                    val _result = if (_stmt.step()) {
                        _stmt.getLong(0).toInt()
                    } else {
                        0
                    }
                    return _result
                } finally {
                    // Closing in finally runs both on the normal return and when binding or
                    // stepping throws.
                    _stmt.close()
                }
            }
            1 -> {
                // LIKE '%' || ? || '%' matches query anywhere in name, so "man" finds "Batman".
                // SQLite's LIKE ignores ASCII case by default, and any % or _ inside query act as
                // wildcards. With no ORDER BY, SQLite decides which 50 rows come back when more
                // match.
                val _stmt = connection.prepare("""
        SELECT * FROM series_v2
        WHERE name LIKE '%' || ? || '%'
          AND (? IS NULL OR categoryId = ?)
        LIMIT 50
    """)
                try {
                    // query binds as text even when empty. An empty query makes the pattern '%%',
                    // which matches every non-null name.
                    _stmt.bindText(1, query)
                    // The category value fills both placeholder 2 and placeholder 3. A null
                    // category makes "? IS NULL" true and drops the filter; a non-null one
                    // requires categoryId to equal it. Each positional placeholder needs its own
                    // binding, which is why the same check appears twice.
                    if (categoryId == null) {
                        _stmt.bindNull(2)
                    } else {
                        _stmt.bindText(2, categoryId)
                    }
                    if (categoryId == null) {
                        _stmt.bindNull(3)
                    } else {
                        _stmt.bindText(3, categoryId)
                    }
                    // Every name here must be a column of series_v2, since SELECT * is mapped by
                    // name and getColumnIndexOrThrow throws on a missing one. The lookups run
                    // once, before the row loop.
                    val _columnIndexOfSeriesId = androidx.room.util.getColumnIndexOrThrow(_stmt, "seriesId")
                    val _columnIndexOfName = androidx.room.util.getColumnIndexOrThrow(_stmt, "name")
                    val _columnIndexOfCover = androidx.room.util.getColumnIndexOrThrow(_stmt, "cover")
                    val _columnIndexOfPlot = androidx.room.util.getColumnIndexOrThrow(_stmt, "plot")
                    val _columnIndexOfCast = androidx.room.util.getColumnIndexOrThrow(_stmt, "cast")
                    val _columnIndexOfDirector = androidx.room.util.getColumnIndexOrThrow(_stmt, "director")
                    val _columnIndexOfGenre = androidx.room.util.getColumnIndexOrThrow(_stmt, "genre")
                    val _columnIndexOfReleaseDate = androidx.room.util.getColumnIndexOrThrow(_stmt, "releaseDate")
                    val _columnIndexOfRating = androidx.room.util.getColumnIndexOrThrow(_stmt, "rating")
                    val _columnIndexOfRating5based = androidx.room.util.getColumnIndexOrThrow(_stmt, "rating5based")
                    val _columnIndexOfCategoryId = androidx.room.util.getColumnIndexOrThrow(_stmt, "categoryId")
                    // category_ids and backdrop_path are snake case while the other names are
                    // camel case; each string must match the stored column name.
                    val _columnIndexOfCategoryIds = androidx.room.util.getColumnIndexOrThrow(_stmt, "category_ids")
                    val _columnIndexOfBackdropPath = androidx.room.util.getColumnIndexOrThrow(_stmt, "backdrop_path")
                    val _columnIndexOfYoutubeTrailer = androidx.room.util.getColumnIndexOrThrow(_stmt, "youtube_trailer")
                    val _columnIndexOfNum = androidx.room.util.getColumnIndexOrThrow(_stmt, "num")
                    val _columnIndexOfCachedAt = androidx.room.util.getColumnIndexOrThrow(_stmt, "cachedAt")
                    // Rows are collected into this mutable list, and that same list instance is
                    // returned to the caller.
                    val _result = mutableListOf<SeriesEntity>()
                    while (_stmt.step()) {
                        val _item: SeriesEntity
                        val _tmpSeriesId: String
                        // seriesId is read as non-null text with no NULL check, unlike the
                        // nullable columns that follow.
                        _tmpSeriesId = _stmt.getText(_columnIndexOfSeriesId)
                        val _tmpName: String?
                        if (_stmt.isNull(_columnIndexOfName)) {
                            _tmpName = null
                        } else {
                            _tmpName = _stmt.getText(_columnIndexOfName)
                        }
                        val _tmpCover: String?
                        if (_stmt.isNull(_columnIndexOfCover)) {
                            _tmpCover = null
                        } else {
                            _tmpCover = _stmt.getText(_columnIndexOfCover)
                        }
                        val _tmpPlot: String?
                        if (_stmt.isNull(_columnIndexOfPlot)) {
                            _tmpPlot = null
                        } else {
                            _tmpPlot = _stmt.getText(_columnIndexOfPlot)
                        }
                        val _tmpCast: String?
                        if (_stmt.isNull(_columnIndexOfCast)) {
                            _tmpCast = null
                        } else {
                            _tmpCast = _stmt.getText(_columnIndexOfCast)
                        }
                        val _tmpDirector: String?
                        if (_stmt.isNull(_columnIndexOfDirector)) {
                            _tmpDirector = null
                        } else {
                            _tmpDirector = _stmt.getText(_columnIndexOfDirector)
                        }
                        val _tmpGenre: String?
                        if (_stmt.isNull(_columnIndexOfGenre)) {
                            _tmpGenre = null
                        } else {
                            _tmpGenre = _stmt.getText(_columnIndexOfGenre)
                        }
                        val _tmpReleaseDate: String?
                        if (_stmt.isNull(_columnIndexOfReleaseDate)) {
                            _tmpReleaseDate = null
                        } else {
                            _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
                        }
                        val _tmpRating: String?
                        if (_stmt.isNull(_columnIndexOfRating)) {
                            _tmpRating = null
                        } else {
                            _tmpRating = _stmt.getText(_columnIndexOfRating)
                        }
                        // rating stays text and rating5based is read as a Double; each is null on
                        // its own when its column is NULL.
                        val _tmpRating5based: Double?
                        if (_stmt.isNull(_columnIndexOfRating5based)) {
                            _tmpRating5based = null
                        } else {
                            _tmpRating5based = _stmt.getDouble(_columnIndexOfRating5based)
                        }
                        val _tmpCategoryId: String?
                        if (_stmt.isNull(_columnIndexOfCategoryId)) {
                            _tmpCategoryId = null
                        } else {
                            _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                        }
                        val _tmpCategoryIds: List<String>
                        val _tmp: String
                        // category_ids and backdrop_path are read without an isNull check and then
                        // split into lists by CoroutineUtils.parseList.
                        _tmp = _stmt.getText(_columnIndexOfCategoryIds)
                        // parseList turns the stored text into a List<String>. Its format is
                        // whatever CoroutineUtils defines, so code that writes category_ids must
                        // use the matching format.
                        _tmpCategoryIds = CoroutineUtils.parseList(_tmp)
                        val _tmpBackdropPath: List<String>
                        val _tmp_1: String
                        _tmp_1 = _stmt.getText(_columnIndexOfBackdropPath)
                        // backdrop_path goes through the same parser as category_ids, so it
                        // becomes a list of strings rather than a single path.
                        _tmpBackdropPath = CoroutineUtils.parseList(_tmp_1)
                        val _tmpYoutubeTrailer: String?
                        if (_stmt.isNull(_columnIndexOfYoutubeTrailer)) {
                            _tmpYoutubeTrailer = null
                        } else {
                            _tmpYoutubeTrailer = _stmt.getText(_columnIndexOfYoutubeTrailer)
                        }
                        val _tmpNum: Int?
                        if (_stmt.isNull(_columnIndexOfNum)) {
                            _tmpNum = null
                        } else {
                            // num is stored as an integer and narrowed with toInt, which keeps
                            // only the low 32 bits of larger values.
                            _tmpNum = _stmt.getLong(_columnIndexOfNum).toInt()
                        }
                        val _tmpCachedAt: Long
                        // cachedAt is read without a NULL check into a non-null Long.
                        _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt)
                        // Sixteen values go in by position. Their order must match the
                        // SeriesEntity constructor, and swapping two String? columns would still
                        // compile.
                        _item = SeriesEntity(_tmpSeriesId,_tmpName,_tmpCover,_tmpPlot,_tmpCast,_tmpDirector,_tmpGenre,_tmpReleaseDate,_tmpRating,_tmpRating5based,_tmpCategoryId,_tmpCategoryIds,_tmpBackdropPath,_tmpYoutubeTrailer,_tmpNum,_tmpCachedAt)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _stmt.close()
                }
            }
            else -> {
                // This branch uses the same search shape as the series branch, against vod_v2: a
                // substring match on name, an optional category filter and at most 50 rows.
                val _stmt = connection.prepare("""
        SELECT * FROM vod_v2
        WHERE name LIKE '%' || ? || '%'
          AND (? IS NULL OR categoryId = ?)
        LIMIT 50
    """)
                try {
                    // A row with a NULL name never matches, because LIKE on NULL yields NULL and
                    // WHERE drops the row.
                    _stmt.bindText(1, query)
                    // Positions 2 and 3 must get the same value here too. A NULL in position 2
                    // with a value in position 3 would still disable the filter, because "? IS
                    // NULL" alone decides it.
                    if (categoryId == null) {
                        _stmt.bindNull(2)
                    } else {
                        _stmt.bindText(2, categoryId)
                    }
                    if (categoryId == null) {
                        _stmt.bindNull(3)
                    } else {
                        _stmt.bindText(3, categoryId)
                    }
                    // Twenty-three columns are resolved by name. Here youtubeTrailer is camel case
                    // while series_v2 uses youtube_trailer, so each spelling must follow its own
                    // table.
                    val _columnIndexOfStreamId = androidx.room.util.getColumnIndexOrThrow(_stmt, "streamId")
                    val _columnIndexOfName = androidx.room.util.getColumnIndexOrThrow(_stmt, "name")
                    val _columnIndexOfStreamIcon = androidx.room.util.getColumnIndexOrThrow(_stmt, "streamIcon")
                    val _columnIndexOfRating = androidx.room.util.getColumnIndexOrThrow(_stmt, "rating")
                    val _columnIndexOfRating5based = androidx.room.util.getColumnIndexOrThrow(_stmt, "rating5based")
                    val _columnIndexOfAdded = androidx.room.util.getColumnIndexOrThrow(_stmt, "added")
                    val _columnIndexOfAddedTs = androidx.room.util.getColumnIndexOrThrow(_stmt, "added_ts")
                    val _columnIndexOfCategoryId = androidx.room.util.getColumnIndexOrThrow(_stmt, "categoryId")
                    val _columnIndexOfCategoryIds = androidx.room.util.getColumnIndexOrThrow(_stmt, "category_ids")
                    val _columnIndexOfContainerExtension = androidx.room.util.getColumnIndexOrThrow(_stmt, "containerExtension")
                    val _columnIndexOfCustomSid = androidx.room.util.getColumnIndexOrThrow(_stmt, "customSid")
                    val _columnIndexOfDirectSource = androidx.room.util.getColumnIndexOrThrow(_stmt, "directSource")
                    val _columnIndexOfReleaseDate = androidx.room.util.getColumnIndexOrThrow(_stmt, "releaseDate")
                    val _columnIndexOfDuration = androidx.room.util.getColumnIndexOrThrow(_stmt, "duration")
                    val _columnIndexOfPlot = androidx.room.util.getColumnIndexOrThrow(_stmt, "plot")
                    val _columnIndexOfCast = androidx.room.util.getColumnIndexOrThrow(_stmt, "cast")
                    val _columnIndexOfDirector = androidx.room.util.getColumnIndexOrThrow(_stmt, "director")
                    val _columnIndexOfGenre = androidx.room.util.getColumnIndexOrThrow(_stmt, "genre")
                    val _columnIndexOfYoutubeTrailer = androidx.room.util.getColumnIndexOrThrow(_stmt, "youtubeTrailer")
                    val _columnIndexOfCover = androidx.room.util.getColumnIndexOrThrow(_stmt, "cover")
                    val _columnIndexOfRatingImdb = androidx.room.util.getColumnIndexOrThrow(_stmt, "ratingImdb")
                    val _columnIndexOfNum = androidx.room.util.getColumnIndexOrThrow(_stmt, "num")
                    val _columnIndexOfCachedAt = androidx.room.util.getColumnIndexOrThrow(_stmt, "cachedAt")
                    val _result = mutableListOf<VodEntity>()
                    // step returns false after the last row, which ends the loop; with zero
                    // matches the empty list is returned.
                    while (_stmt.step()) {
                        val _item: VodEntity
                        val _tmpStreamId: String
                        // streamId is read as non-null text without a NULL check, and so is
                        // category_ids further down before parseList splits it.
                        _tmpStreamId = _stmt.getText(_columnIndexOfStreamId)
                        val _tmpName: String?
                        if (_stmt.isNull(_columnIndexOfName)) {
                            _tmpName = null
                        } else {
                            _tmpName = _stmt.getText(_columnIndexOfName)
                        }
                        val _tmpStreamIcon: String?
                        if (_stmt.isNull(_columnIndexOfStreamIcon)) {
                            _tmpStreamIcon = null
                        } else {
                            _tmpStreamIcon = _stmt.getText(_columnIndexOfStreamIcon)
                        }
                        val _tmpRating: String?
                        if (_stmt.isNull(_columnIndexOfRating)) {
                            _tmpRating = null
                        } else {
                            _tmpRating = _stmt.getText(_columnIndexOfRating)
                        }
                        // rating5based comes back as a Double while ratingImdb is later read as
                        // text, so each rating keeps its stored form.
                        val _tmpRating5based: Double?
                        if (_stmt.isNull(_columnIndexOfRating5based)) {
                            _tmpRating5based = null
                        } else {
                            _tmpRating5based = _stmt.getDouble(_columnIndexOfRating5based)
                        }
                        val _tmpAdded: String?
                        if (_stmt.isNull(_columnIndexOfAdded)) {
                            _tmpAdded = null
                        } else {
                            _tmpAdded = _stmt.getText(_columnIndexOfAdded)
                        }
                        // added and added_ts are separate columns: added is read as nullable text
                        // and added_ts as a nullable Long.
                        val _tmpAddedTs: Long?
                        if (_stmt.isNull(_columnIndexOfAddedTs)) {
                            _tmpAddedTs = null
                        } else {
                            _tmpAddedTs = _stmt.getLong(_columnIndexOfAddedTs)
                        }
                        val _tmpCategoryId: String?
                        if (_stmt.isNull(_columnIndexOfCategoryId)) {
                            _tmpCategoryId = null
                        } else {
                            _tmpCategoryId = _stmt.getText(_columnIndexOfCategoryId)
                        }
                        val _tmpCategoryIds: List<String>
                        val _tmp: String
                        _tmp = _stmt.getText(_columnIndexOfCategoryIds)
                        _tmpCategoryIds = CoroutineUtils.parseList(_tmp)
                        val _tmpContainerExtension: String?
                        if (_stmt.isNull(_columnIndexOfContainerExtension)) {
                            _tmpContainerExtension = null
                        } else {
                            _tmpContainerExtension = _stmt.getText(_columnIndexOfContainerExtension)
                        }
                        val _tmpCustomSid: String?
                        if (_stmt.isNull(_columnIndexOfCustomSid)) {
                            _tmpCustomSid = null
                        } else {
                            _tmpCustomSid = _stmt.getText(_columnIndexOfCustomSid)
                        }
                        val _tmpDirectSource: String?
                        if (_stmt.isNull(_columnIndexOfDirectSource)) {
                            _tmpDirectSource = null
                        } else {
                            _tmpDirectSource = _stmt.getText(_columnIndexOfDirectSource)
                        }
                        val _tmpReleaseDate: String?
                        if (_stmt.isNull(_columnIndexOfReleaseDate)) {
                            _tmpReleaseDate = null
                        } else {
                            _tmpReleaseDate = _stmt.getText(_columnIndexOfReleaseDate)
                        }
                        val _tmpDuration: String?
                        if (_stmt.isNull(_columnIndexOfDuration)) {
                            _tmpDuration = null
                        } else {
                            _tmpDuration = _stmt.getText(_columnIndexOfDuration)
                        }
                        val _tmpPlot: String?
                        if (_stmt.isNull(_columnIndexOfPlot)) {
                            _tmpPlot = null
                        } else {
                            _tmpPlot = _stmt.getText(_columnIndexOfPlot)
                        }
                        val _tmpCast: String?
                        if (_stmt.isNull(_columnIndexOfCast)) {
                            _tmpCast = null
                        } else {
                            _tmpCast = _stmt.getText(_columnIndexOfCast)
                        }
                        val _tmpDirector: String?
                        if (_stmt.isNull(_columnIndexOfDirector)) {
                            _tmpDirector = null
                        } else {
                            _tmpDirector = _stmt.getText(_columnIndexOfDirector)
                        }
                        val _tmpGenre: String?
                        if (_stmt.isNull(_columnIndexOfGenre)) {
                            _tmpGenre = null
                        } else {
                            _tmpGenre = _stmt.getText(_columnIndexOfGenre)
                        }
                        val _tmpYoutubeTrailer: String?
                        if (_stmt.isNull(_columnIndexOfYoutubeTrailer)) {
                            _tmpYoutubeTrailer = null
                        } else {
                            _tmpYoutubeTrailer = _stmt.getText(_columnIndexOfYoutubeTrailer)
                        }
                        val _tmpCover: String?
                        if (_stmt.isNull(_columnIndexOfCover)) {
                            _tmpCover = null
                        } else {
                            _tmpCover = _stmt.getText(_columnIndexOfCover)
                        }
                        val _tmpRatingImdb: String?
                        if (_stmt.isNull(_columnIndexOfRatingImdb)) {
                            _tmpRatingImdb = null
                        } else {
                            _tmpRatingImdb = _stmt.getText(_columnIndexOfRatingImdb)
                        }
                        val _tmpNum: Int?
                        if (_stmt.isNull(_columnIndexOfNum)) {
                            _tmpNum = null
                        } else {
                            // num narrows with toInt here too, and cachedAt below is required to
                            // be non-null.
                            _tmpNum = _stmt.getLong(_columnIndexOfNum).toInt()
                        }
                        val _tmpCachedAt: Long
                        _tmpCachedAt = _stmt.getLong(_columnIndexOfCachedAt)
                        // VodEntity takes twenty-three positional arguments. Their order must
                        // match its constructor exactly, since many neighbours share the String?
                        // type and a swap would still compile.
                        _item = VodEntity(_tmpStreamId,_tmpName,_tmpStreamIcon,_tmpRating,_tmpRating5based,_tmpAdded,_tmpAddedTs,_tmpCategoryId,_tmpCategoryIds,_tmpContainerExtension,_tmpCustomSid,_tmpDirectSource,_tmpReleaseDate,_tmpDuration,_tmpPlot,_tmpCast,_tmpDirector,_tmpGenre,_tmpYoutubeTrailer,_tmpCover,_tmpRatingImdb,_tmpNum,_tmpCachedAt)
                        _result.add(_item)
                    }
                    // This list reaches the caller behind the Any result, so the caller must know
                    // it passed a kind other than 0 or 1 to cast it to List<VodEntity>.
                    return _result
                } finally {
                    _stmt.close()
                }
            }
        }
    }
}
