/*
 * Runs one of many small data operations, picked by queryIndex, against a single string argument
 * and whatever object the caller passes in. Branch 0 writes a merged record to a Firestore
 * document. Branches 1 to 3 test or rank one in-memory item against the argument, so they fit
 * filter or sort lambdas. Every other branch expects a SQLiteConnection and runs one prepared SQL
 * statement with the argument bound as its parameter. Each of these prepares, binds, steps and
 * maps rows, then closes the statement in a finally block. The private helpers are the same
 * pattern split out of the main switch and are reached only through invoke.
 */
package app.dispatch2

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.google.firebase.firestore.FirebaseFirestore
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbTvShow
import com.renvalor.debridxtreamiptv.data.local.entity.CategoryEntity
import com.renvalor.debridxtreamiptv.data.local.entity.ChannelEntity
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import app.db.iptv.CategoryCacheFreshness
import app.db.iptv.EpisodePlaybackState
import com.google.firebase.auth.AuthResult
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.SetOptions
import app.player.ChannelNameCleaner
import app.common.CoroutineUtils
import java.util.Locale
import java.util.regex.Pattern

/**
 * A single-argument function object: `argument` is the one value every branch compares against or
 * binds into SQL, and `queryIndex` picks the branch once at construction. Because it implements
 * Function1<Any?, Any?>, an instance can be handed anywhere a `(Any?) -> Any?` lambda is expected.
 * The caller must pass the object type that the chosen branch casts to; any other type fails the
 * cast with a ClassCastException before any work is done. The return type also depends on the
 * branch: Unit, Boolean, a Triple, an entity, a list or null.
 */
class CacheQuery(
    val argument: String,
    val queryIndex: Int,
) : Function1<Any?, Any?> {
    /**
     * Dispatches on queryIndex on every call, so one instance always performs the same operation
     * but can be called many times with different inputs. Nothing is cached between calls: each
     * SQL branch prepares a fresh statement and closes it before returning. Exceptions from casts,
     * missing columns or the database pass straight through to the caller. The only exception this
     * code throws itself comes from the two freshness queries when their single expected row is
     * missing.
     */
    override fun invoke(p1: Any?): Any? {
        // Branches 0 through 28 are listed explicitly. Any other value, including negatives, falls
        // through to the else branch, which runs the in-progress episode query instead of failing.
        when (queryIndex) {
            // Expects an AuthResult. If it has a signed-in user with a uid, that uid is stored in
            // the `device_identity` document named by `argument`; otherwise nothing is written.
            0 -> {
                // The user on an AuthResult is nullable, so a result with no user quietly skips
                // the write rather than throwing.
                val deviceData = (p1 as AuthResult).user
                if (deviceData != null) {
                    val deviceId = deviceData.uid
                    // A null uid also skips the write, so the document is never created with a
                    // missing authUid field.
                    if (deviceId != null) {
                        val db = FirebaseFirestore.getInstance()
                        // SetOptions.merge() updates only these three keys and leaves any other
                        // fields already stored in the document alone.
                        // FieldValue.serverTimestamp() is filled in by the server, so updatedAt
                        // does not depend on the device clock.
                        db.collection("device_identity").document(this.argument).set(
                            mapOf("authUid" to deviceId, "appVersionCode" to 140, "updatedAt" to FieldValue.serverTimestamp()),
                            SetOptions.merge()).addOnFailureListener(DeviceIdentityCallback(1))
                    }
                }
                // Returns as soon as the write is queued, without waiting for the Firestore task.
                // A failed write only reaches the listener attached above, never this caller.
                return Unit
            }
            // Predicate over XtreamStream: keeps streams that have a stream_id differing from
            // `argument`. Streams whose stream_id is null are always rejected.
            1 -> {
                val stream = p1 as XtreamStream
                // The null check comes first, so a stream without an id is never treated as
                // "different" from the argument.
                return stream.stream_id != null && stream.stream_id != this.argument
            }
            // Predicate over XtreamStream: true when the argument and the stream's name are equal
            // once both are passed through ChannelNameCleaner.clean.
            2 -> {
                val stream = p1 as XtreamStream
                val streamName = stream.name
                // The argument is cleaned again on every call, once per stream tested, because
                // nothing is stored between invocations.
                val cleanedQuery = ChannelNameCleaner.clean(this.argument)
                // The length check makes an argument that cleans down to an empty string match
                // nothing, even a stream whose name also cleans to empty.
                return cleanedQuery.length > 0 && cleanedQuery == ChannelNameCleaner.clean(streamName)
            }
            // Ranks a TmdbTvShow against `argument`. Returns null when the show has no id or no
            // usable title. Otherwise returns Triple(matchScore, -popularity, id): score 0 for an
            // exact match, 1 for containment either way, 2 for a strong chunk overlap and 5 for
            // everything else.
            3 -> {
                val show = p1 as TmdbTvShow
                // A show without an id cannot be identified in the result, so it is dropped by
                // falling through to the final null.
                val showId = show.id
                if (showId != null) {
                    // Prefers the display name and falls back to the original name. With neither,
                    // the show gets no rank.
                    val title = show.name ?: show.originalName
                    if (title == null) return null

                    // Locale.ROOT keeps lowercasing independent of the device language, so the
                    // same title always normalizes the same way.
                    val lower = title.lowercase(Locale.ROOT)
                    // Replaces the whole word "the" with a space. The \b boundaries keep words
                    // such as "other" or "theme" intact. For example, "the office" becomes "
                    // office".
                    var normalized = Pattern.compile("\\bthe\\b").matcher(lower).replaceAll(" ")
                    // Strips every character that is not a lowercase ASCII letter or digit, spaces
                    // included. "  office" becomes "office" and "Spider-Man: 2099" ends up as
                    // "spiderman2099". Letters with accents are removed too, since they are
                    // outside a to z.
                    normalized = Pattern.compile("[^a-z0-9]").matcher(normalized).replaceAll("")

                    // A title with nothing left after normalizing is skipped
                    val finalNormalized = if (normalized.isBlank()) null else normalized

                    // From here on, the argument is compared as given and is not normalized. An
                    // exact score of 0 is only possible when the caller already passes it in the
                    // same lowercase alphanumeric form.
                    if (finalNormalized != null) {
                        var matchScore: Int
                        // Exact equality after normalizing, for example argument "office" against
                        // the title "The Office", gets the best score, 0.
                        if (finalNormalized == this.argument) {
                            matchScore = 0
                        } else if (finalNormalized.contains(this.argument, false) || this.argument.contains(finalNormalized, false)) {
                            matchScore = 1
                        } else {
                            // Share of the query's three-character chunks that also occur in the title
                            val queryTrigrams = this.argument.windowed(3, 3, true) { it.toString() }.toSet()
                            // The title is chunked the same way from its own start, so a single
                            // inserted or missing character shifts every later chunk and sharply
                            // lowers the overlap.
                            val cleanTitleTrigrams = finalNormalized.windowed(3, 3, true) { it.toString() }.toSet()

                            // When either side has no chunks the ratio would divide by zero, so
                            // the score is forced to 0.0. In practice the title is never empty at
                            // this point, because blank titles were filtered out above.
                            val fuzzyScore = if (queryTrigrams.isNotEmpty() && cleanTitleTrigrams.isNotEmpty()) {
                                val intersection = queryTrigrams.intersect(cleanTitleTrigrams).size
                                // Measured against the query's chunk count only, so extra text in
                                // the title does not lower the ratio. Example: query
                                // "strangerthings" and title "strangerthingz" share "str", "ang",
                                // "ert" and "hin", giving 4 of 5 chunks, or 0.8.
                                intersection.toFloat() / queryTrigrams.size.toFloat()
                            } else {
                                0.0f
                            }
                            // At least 75 percent overlap counts as a close match. Using the same
                            // example, 0.8 gives score 2. By contrast, query "breakingbad" (chunks
                            // "bre", "aki", "ngb", "ad") against "breakngbad" (chunks "bre",
                            // "akn", "gba", "d") shares only "bre", giving 0.25 and score 5.
                            matchScore = if (fuzzyScore >= 0.75f) 2 else 5
                        }

                        // A missing popularity counts as 0.0, which places the show after any show
                        // with positive popularity and the same score.
                        val popularity = show.popularity ?: 0.0
                        // Popularity is negated so that comparing these triples in ascending order
                        // puts the lowest match score first, then the most popular show within a
                        // score, and finally the smaller id.
                        return Triple(matchScore, -popularity, showId)
                    }
                }
                // Reached when the id is null or the normalized title is blank. Either way the
                // show has no rank.
                return null
            }
            // Looks up one category by its id and returns a CategoryEntity, or null when no row
            // matches.
            4 -> {
                val db = p1 as SQLiteConnection
                // There is no ORDER BY or LIMIT. Only the first row returned is mapped, so if
                // duplicate ids exist, which row wins is up to SQLite.
                val stmt = db.prepare("SELECT * FROM categories WHERE categoryId = ?")
                try {
                    stmt.bindText(1, this.argument)
                    // Columns are resolved by name rather than by position, so a SELECT * against
                    // a reordered table still maps correctly. A missing column throws here, before
                    // any row is read.
                    val cursorCategoryId = getColumnIndexOrThrow(stmt, "categoryId")
                    val cursorCategoryName = getColumnIndexOrThrow(stmt, "categoryName")
                    val cursorType = getColumnIndexOrThrow(stmt, "type")
                    val cursorCachedAt = getColumnIndexOrThrow(stmt, "cachedAt")
                    // A single step reads at most one row. Any further matches are never visited.
                    return if (stmt.step()) {
                        CategoryEntity(
                            categoryId = stmt.getText(cursorCategoryId),
                            categoryName = stmt.getText(cursorCategoryName),
                            type = stmt.getText(cursorType),
                            cachedAt = stmt.getLong(cursorCachedAt)
                        )
                    } else {
                        // No matching category is reported as null, not as an exception.
                        null
                    }
                } finally {
                    // The finally block closes the statement on every path, including the early
                    // return and any exception thrown while mapping columns.
                    stmt.close()
                }
            }
            // Returns every category whose type equals the argument. Rows come in whatever order
            // SQLite produces, and no match gives an empty list.
            5 -> {
                val db = p1 as SQLiteConnection
                val stmt = db.prepare("SELECT * FROM categories WHERE type = ?")
                try {
                    stmt.bindText(1, this.argument)
                    val cursorCategoryId = getColumnIndexOrThrow(stmt, "categoryId")
                    val cursorCategoryName = getColumnIndexOrThrow(stmt, "categoryName")
                    val cursorType = getColumnIndexOrThrow(stmt, "type")
                    val cursorCachedAt = getColumnIndexOrThrow(stmt, "cachedAt")
                    // The list starts empty and is returned even when the loop never runs, so
                    // callers never receive null from this branch.
                    val result = mutableListOf<CategoryEntity>()
                    while (stmt.step()) {
                        result.add(
                            CategoryEntity(
                                categoryId = stmt.getText(cursorCategoryId),
                                categoryName = stmt.getText(cursorCategoryName),
                                type = stmt.getText(cursorType),
                                cachedAt = stmt.getLong(cursorCachedAt)
                            )
                        )
                    }
                    return result
                } finally {
                    stmt.close()
                }
            }
            // Loads one channel by streamId, or returns null. The nullable columns streamIcon,
            // epgChannelId and lastWatched are checked with isNull before they are read.
            6 -> {
                val db = p1 as SQLiteConnection
                // The stream id is bound as text. Whether it matches stored rows depends on how
                // those rows were written.
                val stmt = db.prepare("SELECT * FROM channels WHERE streamId = ?")
                try {
                    stmt.bindText(1, this.argument)
                    val cursorStreamId = getColumnIndexOrThrow(stmt, "streamId")
                    val cursorName = getColumnIndexOrThrow(stmt, "name")
                    val cursorCategoryId = getColumnIndexOrThrow(stmt, "categoryId")
                    val cursorStreamIcon = getColumnIndexOrThrow(stmt, "streamIcon")
                    val cursorEpgChannelId = getColumnIndexOrThrow(stmt, "epgChannelId")
                    val cursorAdded = getColumnIndexOrThrow(stmt, "added")
                    val cursorIsFavorite = getColumnIndexOrThrow(stmt, "isFavorite")
                    val cursorLastWatched = getColumnIndexOrThrow(stmt, "lastWatched")
                    val cursorStreamType = getColumnIndexOrThrow(stmt, "streamType")
                    val cursorCachedAt = getColumnIndexOrThrow(stmt, "cachedAt")
                    // Only the first matching row is mapped. isFavorite is stored as an integer,
                    // and any nonzero value reads as true.
                    return if (stmt.step()) {
                        ChannelEntity(
                            streamId = stmt.getText(cursorStreamId),
                            name = stmt.getText(cursorName),
                            categoryId = stmt.getText(cursorCategoryId),
                            streamIcon = if (stmt.isNull(cursorStreamIcon)) null else stmt.getText(cursorStreamIcon),
                            epgChannelId = if (stmt.isNull(cursorEpgChannelId)) null else stmt.getText(cursorEpgChannelId),
                            added = stmt.getLong(cursorAdded),
                            isFavorite = stmt.getLong(cursorIsFavorite).toInt() != 0,
                            lastWatched = if (stmt.isNull(cursorLastWatched)) null else stmt.getLong(cursorLastWatched),
                            streamType = stmt.getText(cursorStreamType),
                            cachedAt = stmt.getLong(cursorCachedAt)
                        )
                    } else {
                        null
                    }
                } finally {
                    stmt.close()
                }
            }
            // Substring search on channel names, capped at 50 rows.
            7 -> {
                val db = p1 as SQLiteConnection
                // The argument is wrapped in % wildcards by SQL concatenation, so it is still
                // bound safely as a parameter. Any % or _ inside the argument acts as a LIKE
                // wildcard, and SQLite's default LIKE ignores case only for ASCII letters. Without
                // an ORDER BY, which 50 rows come back when more match is not defined.
                val stmt = db.prepare("\n        SELECT * FROM channels\n        WHERE name LIKE '%' || ? || '%'\n        LIMIT 50\n    ")
                try {
                    stmt.bindText(1, this.argument)
                    val cursorStreamId = getColumnIndexOrThrow(stmt, "streamId")
                    val cursorName = getColumnIndexOrThrow(stmt, "name")
                    val cursorCategoryId = getColumnIndexOrThrow(stmt, "categoryId")
                    val cursorStreamIcon = getColumnIndexOrThrow(stmt, "streamIcon")
                    val cursorEpgChannelId = getColumnIndexOrThrow(stmt, "epgChannelId")
                    val cursorAdded = getColumnIndexOrThrow(stmt, "added")
                    val cursorIsFavorite = getColumnIndexOrThrow(stmt, "isFavorite")
                    val cursorLastWatched = getColumnIndexOrThrow(stmt, "lastWatched")
                    val cursorStreamType = getColumnIndexOrThrow(stmt, "streamType")
                    val cursorCachedAt = getColumnIndexOrThrow(stmt, "cachedAt")
                    val result = mutableListOf<ChannelEntity>()
                    // An empty argument turns the pattern into '%%', which matches every non-null
                    // name, so the first 50 channels are returned.
                    while (stmt.step()) {
                        result.add(
                            ChannelEntity(
                                streamId = stmt.getText(cursorStreamId),
                                name = stmt.getText(cursorName),
                                categoryId = stmt.getText(cursorCategoryId),
                                streamIcon = if (stmt.isNull(cursorStreamIcon)) null else stmt.getText(cursorStreamIcon),
                                epgChannelId = if (stmt.isNull(cursorEpgChannelId)) null else stmt.getText(cursorEpgChannelId),
                                added = stmt.getLong(cursorAdded),
                                isFavorite = stmt.getLong(cursorIsFavorite).toInt() != 0,
                                lastWatched = if (stmt.isNull(cursorLastWatched)) null else stmt.getLong(cursorLastWatched),
                                streamType = stmt.getText(cursorStreamType),
                                cachedAt = stmt.getLong(cursorCachedAt)
                            )
                        )
                    }
                    return result
                } finally {
                    stmt.close()
                }
            }
            // Lists every channel in one category, unordered and without a row limit, mapped the
            // same way as the single-channel lookup.
            8 -> {
                val db = p1 as SQLiteConnection
                val stmt = db.prepare("SELECT * FROM channels WHERE categoryId = ?")
                try {
                    stmt.bindText(1, this.argument)
                    val cursorStreamId = getColumnIndexOrThrow(stmt, "streamId")
                    val cursorName = getColumnIndexOrThrow(stmt, "name")
                    val cursorCategoryId = getColumnIndexOrThrow(stmt, "categoryId")
                    val cursorStreamIcon = getColumnIndexOrThrow(stmt, "streamIcon")
                    val cursorEpgChannelId = getColumnIndexOrThrow(stmt, "epgChannelId")
                    val cursorAdded = getColumnIndexOrThrow(stmt, "added")
                    val cursorIsFavorite = getColumnIndexOrThrow(stmt, "isFavorite")
                    val cursorLastWatched = getColumnIndexOrThrow(stmt, "lastWatched")
                    val cursorStreamType = getColumnIndexOrThrow(stmt, "streamType")
                    val cursorCachedAt = getColumnIndexOrThrow(stmt, "cachedAt")
                    val result = mutableListOf<ChannelEntity>()
                    // Every row is read in full before returning. A very large category produces
                    // an equally large list in memory.
                    while (stmt.step()) {
                        result.add(
                            ChannelEntity(
                                streamId = stmt.getText(cursorStreamId),
                                name = stmt.getText(cursorName),
                                categoryId = stmt.getText(cursorCategoryId),
                                streamIcon = if (stmt.isNull(cursorStreamIcon)) null else stmt.getText(cursorStreamIcon),
                                epgChannelId = if (stmt.isNull(cursorEpgChannelId)) null else stmt.getText(cursorEpgChannelId),
                                added = stmt.getLong(cursorAdded),
                                isFavorite = stmt.getLong(cursorIsFavorite).toInt() != 0,
                                lastWatched = if (stmt.isNull(cursorLastWatched)) null else stmt.getLong(cursorLastWatched),
                                streamType = stmt.getText(cursorStreamType),
                                cachedAt = stmt.getLong(cursorCachedAt)
                            )
                        )
                    }
                    return result
                } finally {
                    stmt.close()
                }
            }
            // Returns every programme entry for one channel, sorted by start ascending, so callers
            // get a timeline in time order.
            9 -> {
                val db = p1 as SQLiteConnection
                // Entries with equal start values keep no guaranteed relative order.
                val stmt = db.prepare("SELECT * FROM epg WHERE channelId = ? ORDER BY start ASC")
                try {
                    stmt.bindText(1, this.argument)
                    // The id column is read as a long, while the other columns are looked up by
                    // name like the rest of the table.
                    val cursorId = getColumnIndexOrThrow(stmt, "id")
                    val cursorChannelId = getColumnIndexOrThrow(stmt, "channelId")
                    val cursorStart = getColumnIndexOrThrow(stmt, "start")
                    val cursorStop = getColumnIndexOrThrow(stmt, "stop")
                    val cursorTitle = getColumnIndexOrThrow(stmt, "title")
                    val cursorDescription = getColumnIndexOrThrow(stmt, "description")
                    val cursorCategory = getColumnIndexOrThrow(stmt, "category")
                    val cursorCachedAt = getColumnIndexOrThrow(stmt, "cachedAt")
                    val result = mutableListOf<EpgEntity>()
                    while (stmt.step()) {
                        result.add(
                            EpgEntity(
                                id = stmt.getLong(cursorId),
                                channelId = stmt.getText(cursorChannelId),
                                start = stmt.getLong(cursorStart),
                                stop = stmt.getLong(cursorStop),
                                title = if (stmt.isNull(cursorTitle)) null else stmt.getText(cursorTitle),
                                description = if (stmt.isNull(cursorDescription)) null else stmt.getText(cursorDescription),
                                category = if (stmt.isNull(cursorCategory)) null else stmt.getText(cursorCategory),
                                cachedAt = stmt.getLong(cursorCachedAt)
                            )
                        )
                    }
                    return result
                } finally {
                    stmt.close()
                }
            }
            // Answers whether any favorite row has this streamId, without loading the row.
            10 -> {
                val db = p1 as SQLiteConnection
                // EXISTS always yields exactly one row holding 0 or 1, however many favorites
                // share the streamId.
                val stmt = db.prepare("SELECT EXISTS(SELECT 1 FROM favorites WHERE streamId = ?)")
                try {
                    stmt.bindText(1, this.argument)
                    // The column is read by position 0, because the EXISTS expression has no alias
                    // to look up by name.
                    return if (stmt.step()) {
                        stmt.getLong(0).toInt() != 0
                    } else {
                        // Defensive fallback if the statement unexpectedly yields no row: it is
                        // treated as not a favorite.
                        false
                    }
                } finally {
                    stmt.close()
                }
            }
            // Lists the favorites of one type, newest addedAt first.
            11 -> {
                val db = p1 as SQLiteConnection
                val stmt = db.prepare("SELECT * FROM favorites WHERE type = ? ORDER BY addedAt DESC")
                try {
                    stmt.bindText(1, this.argument)
                    val cursorId = getColumnIndexOrThrow(stmt, "id")
                    val cursorStreamId = getColumnIndexOrThrow(stmt, "streamId")
                    val cursorType = getColumnIndexOrThrow(stmt, "type")
                    val cursorName = getColumnIndexOrThrow(stmt, "name")
                    val cursorIconUrl = getColumnIndexOrThrow(stmt, "iconUrl")
                    val cursorAddedAt = getColumnIndexOrThrow(stmt, "addedAt")
                    val cursorSource = getColumnIndexOrThrow(stmt, "source")
                    val result = mutableListOf<FavoriteEntity>()
                    while (stmt.step()) {
                        // id is stored as a long and narrowed to Int. iconUrl is the only nullable
                        // column checked here.
                        result.add(
                            FavoriteEntity(
                                id = stmt.getLong(cursorId).toInt(),
                                streamId = stmt.getText(cursorStreamId),
                                type = stmt.getText(cursorType),
                                name = stmt.getText(cursorName),
                                iconUrl = if (stmt.isNull(cursorIconUrl)) null else stmt.getText(cursorIconUrl),
                                addedAt = stmt.getLong(cursorAddedAt),
                                source = stmt.getText(cursorSource)
                            )
                        )
                    }
                    return result
                } finally {
                    stmt.close()
                }
            }
            // Deletes every favorite with this streamId. A single step runs the DELETE, and no row
            // count is returned.
            12 -> {
                val db = p1 as SQLiteConnection
                val stmt = db.prepare("DELETE FROM favorites WHERE streamId = ?")
                try {
                    stmt.bindText(1, this.argument)
                    // One step completes a DELETE. The call's boolean result is ignored because a
                    // delete produces no rows.
                    stmt.step()
                } finally {
                    stmt.close()
                }
                // Unit is returned after the finally block, so the statement is already closed
                // when the caller resumes.
                return Unit
            }
            // Deletes all favorites whose source equals the argument. No matching rows leaves the
            // table unchanged without error.
            13 -> {
                val db = p1 as SQLiteConnection
                val stmt = db.prepare("DELETE FROM favorites WHERE source = ?")
                try {
                    stmt.bindText(1, this.argument)
                    stmt.step()
                } finally {
                    stmt.close()
                }
                return Unit
            }
            // Substring search on series names, capped at 200 rows; see searchSeriesByName.
            14 -> {
                return searchSeriesByName(p1 as SQLiteConnection)
            }
            // Series in one category, ordered by num; see seriesByCategory.
            15 -> {
                return seriesByCategory(p1 as SQLiteConnection)
            }
            // Counts the cached series in a category and fetches the newest cachedAt, so a caller
            // can judge how fresh that cache is without loading it.
            16 -> {
                val db = p1 as SQLiteConnection
                // An aggregate with no GROUP BY returns one row even when nothing matches. In that
                // case COUNT gives 0 and MAX gives NULL.
                val stmt = db.prepare("SELECT COUNT(*) AS rowCount, MAX(cachedAt) AS newestCachedAt FROM series_v2 WHERE categoryId = ?")
                try {
                    stmt.bindText(1, this.argument)
                    // Columns are read by position 0 and 1, matching the order of the two
                    // expressions in the SELECT.
                    return if (stmt.step()) {
                        CategoryCacheFreshness(
                            rowCount = stmt.getLong(0).toInt(),
                            newestCachedAt = if (stmt.isNull(1)) null else stmt.getLong(1)
                        )
                    } else {
                        // Only reached if the step yields no row at all. An empty category still
                        // arrives as rowCount 0 with a null newestCachedAt.
                        throw IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type <com.renvalor.debridxtreamiptv.`data`.local.dao.CategoryCacheFreshness>.")
                    }
                } finally {
                    stmt.close()
                }
            }
            // Removes every cached series in the category, for example before a refresh writes new
            // rows.
            17 -> {
                val db = p1 as SQLiteConnection
                val stmt = db.prepare("DELETE FROM series_v2 WHERE categoryId = ?")
                try {
                    stmt.bindText(1, this.argument)
                    stmt.step()
                } finally {
                    stmt.close()
                }
                return Unit
            }
            // Removes every episode row for the series id in the argument.
            18 -> {
                val db = p1 as SQLiteConnection
                val stmt = db.prepare("DELETE FROM episodes WHERE seriesId = ?")
                try {
                    stmt.bindText(1, this.argument)
                    stmt.step()
                } finally {
                    stmt.close()
                }
                return Unit
            }
            // Lightweight playback state for each episode of a series; see
            // episodeProgressBySeries.
            19 -> {
                return episodeProgressBySeries(p1 as SQLiteConnection)
            }
            // Removes every season row for the series id in the argument.
            20 -> {
                val db = p1 as SQLiteConnection
                val stmt = db.prepare("DELETE FROM seasons WHERE seriesId = ?")
                try {
                    stmt.bindText(1, this.argument)
                    stmt.step()
                } finally {
                    stmt.close()
                }
                return Unit
            }
            // One series by id, or null; see seriesById.
            21 -> {
                return seriesById(p1 as SQLiteConnection)
            }
            // Removes every cached video-on-demand row in the category.
            22 -> {
                val db = p1 as SQLiteConnection
                val stmt = db.prepare("DELETE FROM vod_v2 WHERE categoryId = ?")
                try {
                    stmt.bindText(1, this.argument)
                    stmt.step()
                } finally {
                    stmt.close()
                }
                return Unit
            }
            // Row count and newest cachedAt for a video-on-demand category; see vodCacheFreshness.
            23 -> {
                return vodCacheFreshness(p1 as SQLiteConnection)
            }
            // One video-on-demand row by streamId, or null; see vodById.
            24 -> {
                return vodById(p1 as SQLiteConnection)
            }
            // Video-on-demand rows in one category, ordered by num; see vodByCategory.
            25 -> {
                return vodByCategory(p1 as SQLiteConnection)
            }
            // Watched-state row by identity_key, or null; see findWatchedState.
            26 -> {
                return findWatchedState(p1 as SQLiteConnection)
            }
            // Same lookup as branch 26, returning the same entity or null; see
            // findWatchedStateEntry.
            27 -> {
                return findWatchedStateEntry(p1 as SQLiteConnection)
            }
            // Deletes all watched-state rows for one source; see deleteWatchedStateBySource.
            28 -> {
                return deleteWatchedStateBySource(p1 as SQLiteConnection)
            }
            else -> {
                // Fallback for every unlisted queryIndex. Lists episode watch states for one
                // series that were started but not finished: is_watched is 0 and progress_ms is
                // above 0.
                val db = p1 as SQLiteConnection
                // Two parameters in order: first the source, then the series id. Rows with zero
                // progress or already marked watched are excluded, so a series with no partly
                // watched episode returns an empty list.
                val stmt = db.prepare("\n        SELECT * FROM watched_state\n        WHERE content_type = 'EPISODE'\n            AND source = ?\n            AND series_id = ?\n            AND is_watched = 0\n            AND progress_ms > 0\n        ")
                try {
                    // The source is fixed to the literal "xtream" here, and the instance argument
                    // fills only the second slot, the series id.
                    stmt.bindText(1, "xtream")
                    stmt.bindText(2, this.argument)
                    val cursorIdentityKey = getColumnIndexOrThrow(stmt, "identity_key")
                    val cursorContentType = getColumnIndexOrThrow(stmt, "content_type")
                    val cursorSource = getColumnIndexOrThrow(stmt, "source")
                    val cursorIsWatched = getColumnIndexOrThrow(stmt, "is_watched")
                    val cursorProgressMs = getColumnIndexOrThrow(stmt, "progress_ms")
                    val cursorDurationMs = getColumnIndexOrThrow(stmt, "duration_ms")
                    val cursorWatchedAt = getColumnIndexOrThrow(stmt, "watched_at")
                    val cursorUpdatedAt = getColumnIndexOrThrow(stmt, "updated_at")
                    val cursorManualState = getColumnIndexOrThrow(stmt, "manual_state")
                    val cursorManualUpdatedAt = getColumnIndexOrThrow(stmt, "manual_updated_at")
                    val cursorTitle = getColumnIndexOrThrow(stmt, "title")
                    val cursorYear = getColumnIndexOrThrow(stmt, "year")
                    val cursorTmdbId = getColumnIndexOrThrow(stmt, "tmdb_id")
                    val cursorImdbId = getColumnIndexOrThrow(stmt, "imdb_id")
                    val cursorIptvStreamId = getColumnIndexOrThrow(stmt, "iptv_stream_id")
                    val cursorSeriesId = getColumnIndexOrThrow(stmt, "series_id")
                    val cursorSeasonNumber = getColumnIndexOrThrow(stmt, "season_number")
                    val cursorEpisodeNumber = getColumnIndexOrThrow(stmt, "episode_number")
                    val cursorEpisodeId = getColumnIndexOrThrow(stmt, "episode_id")
                    val result = mutableListOf<WatchedStateEntity>()
                    // Nineteen columns are mapped per row. Nullable columns are checked with
                    // isNull first, and season and episode numbers are narrowed from long to Int.
                    while (stmt.step()) {
                        result.add(
                            WatchedStateEntity(
                                identityKey = stmt.getText(cursorIdentityKey),
                                contentType = stmt.getText(cursorContentType),
                                source = stmt.getText(cursorSource),
                                isWatched = stmt.getLong(cursorIsWatched).toInt() != 0,
                                progressMs = stmt.getLong(cursorProgressMs),
                                durationMs = stmt.getLong(cursorDurationMs),
                                watchedAt = if (stmt.isNull(cursorWatchedAt)) null else stmt.getLong(cursorWatchedAt),
                                updatedAt = stmt.getLong(cursorUpdatedAt),
                                manualState = if (stmt.isNull(cursorManualState)) null else stmt.getText(cursorManualState),
                                manualUpdatedAt = if (stmt.isNull(cursorManualUpdatedAt)) null else stmt.getLong(cursorManualUpdatedAt),
                                title = if (stmt.isNull(cursorTitle)) null else stmt.getText(cursorTitle),
                                year = if (stmt.isNull(cursorYear)) null else stmt.getText(cursorYear),
                                tmdbId = if (stmt.isNull(cursorTmdbId)) null else stmt.getText(cursorTmdbId),
                                imdbId = if (stmt.isNull(cursorImdbId)) null else stmt.getText(cursorImdbId),
                                iptvStreamId = if (stmt.isNull(cursorIptvStreamId)) null else stmt.getText(cursorIptvStreamId),
                                seriesId = if (stmt.isNull(cursorSeriesId)) null else stmt.getText(cursorSeriesId),
                                seasonNumber = if (stmt.isNull(cursorSeasonNumber)) null else stmt.getLong(cursorSeasonNumber).toInt(),
                                episodeNumber = if (stmt.isNull(cursorEpisodeNumber)) null else stmt.getLong(cursorEpisodeNumber).toInt(),
                                episodeId = if (stmt.isNull(cursorEpisodeId)) null else stmt.getText(cursorEpisodeId)
                            )
                        )
                    }
                    return result
                } finally {
                    stmt.close()
                }
            }
        }
    }

    /**
     * Finds series whose name contains the argument, returning at most 200 SeriesEntity rows in
     * the order SQLite produces them. Matching follows SQLite LIKE rules, so % and _ in the
     * argument are wildcards and ASCII case is ignored. Series with a NULL name never match,
     * because LIKE on NULL is not true.
     */
    private fun searchSeriesByName(connection: SQLiteConnection): Any? {
        // The limit is applied before any mapping, so no more than 200 rows are ever materialized.
        val statement = connection.prepare("SELECT * FROM series_v2 WHERE name LIKE '%' || ? || '%' LIMIT 200")
        try {
            statement.bindText(1, argument)
            val columnIndex = getColumnIndexOrThrow(statement, "seriesId")
            val columnIndex2 = getColumnIndexOrThrow(statement, "name")
            val columnIndex3 = getColumnIndexOrThrow(statement, "cover")
            val columnIndex4 = getColumnIndexOrThrow(statement, "plot")
            val columnIndex5 = getColumnIndexOrThrow(statement, "cast")
            val columnIndex6 = getColumnIndexOrThrow(statement, "director")
            val columnIndex7 = getColumnIndexOrThrow(statement, "genre")
            val columnIndex8 = getColumnIndexOrThrow(statement, "releaseDate")
            val columnIndex9 = getColumnIndexOrThrow(statement, "rating")
            val columnIndex10 = getColumnIndexOrThrow(statement, "rating5based")
            val columnIndex11 = getColumnIndexOrThrow(statement, "categoryId")
            val columnIndex12 = getColumnIndexOrThrow(statement, "category_ids")
            val columnIndex13 = getColumnIndexOrThrow(statement, "backdrop_path")
            val columnIndex14 = getColumnIndexOrThrow(statement, "youtube_trailer")
            val columnIndex15 = getColumnIndexOrThrow(statement, "num")
            val columnIndex16 = getColumnIndexOrThrow(statement, "cachedAt")
            val resultList = mutableListOf<SeriesEntity>()
            // category_ids and backdrop_path go through CoroutineUtils.parseList instead of the
            // null check used for the other optional text columns. Whatever that function does
            // with the stored text decides those two list fields.
            while (statement.step()) {
                resultList.add(
                    SeriesEntity(
                        seriesId = statement.getText(columnIndex),
                        name = if (statement.isNull(columnIndex2)) null else statement.getText(columnIndex2),
                        cover = if (statement.isNull(columnIndex3)) null else statement.getText(columnIndex3),
                        plot = if (statement.isNull(columnIndex4)) null else statement.getText(columnIndex4),
                        cast = if (statement.isNull(columnIndex5)) null else statement.getText(columnIndex5),
                        director = if (statement.isNull(columnIndex6)) null else statement.getText(columnIndex6),
                        genre = if (statement.isNull(columnIndex7)) null else statement.getText(columnIndex7),
                        releaseDate = if (statement.isNull(columnIndex8)) null else statement.getText(columnIndex8),
                        rating = if (statement.isNull(columnIndex9)) null else statement.getText(columnIndex9),
                        rating5based = if (statement.isNull(columnIndex10)) null else statement.getDouble(columnIndex10),
                        categoryId = if (statement.isNull(columnIndex11)) null else statement.getText(columnIndex11),
                        categoryIds = CoroutineUtils.parseList(statement.getText(columnIndex12)),
                        backdrop_path = CoroutineUtils.parseList(statement.getText(columnIndex13)),
                        youtube_trailer = if (statement.isNull(columnIndex14)) null else statement.getText(columnIndex14),
                        num = if (statement.isNull(columnIndex15)) null else statement.getLong(columnIndex15).toInt(),
                        cachedAt = statement.getLong(columnIndex16)
                    )
                )
            }
            return resultList
        } finally {
            statement.close()
        }
    }

    /**
     * Returns every series in the category as SeriesEntity, ordered by num ascending. In SQLite,
     * NULL values of num sort before all numbers.
     */
    private fun seriesByCategory(connection: SQLiteConnection): Any? {
        // An ascending num gives a stable listing order for rows with distinct num values. Rows
        // sharing a num have no defined relative order.
        val statement = connection.prepare("SELECT * FROM series_v2 WHERE categoryId = ? ORDER BY num ASC")
        try {
            statement.bindText(1, argument)
            val columnIndex = getColumnIndexOrThrow(statement, "seriesId")
            val columnIndex2 = getColumnIndexOrThrow(statement, "name")
            val columnIndex3 = getColumnIndexOrThrow(statement, "cover")
            val columnIndex4 = getColumnIndexOrThrow(statement, "plot")
            val columnIndex5 = getColumnIndexOrThrow(statement, "cast")
            val columnIndex6 = getColumnIndexOrThrow(statement, "director")
            val columnIndex7 = getColumnIndexOrThrow(statement, "genre")
            val columnIndex8 = getColumnIndexOrThrow(statement, "releaseDate")
            val columnIndex9 = getColumnIndexOrThrow(statement, "rating")
            val columnIndex10 = getColumnIndexOrThrow(statement, "rating5based")
            val columnIndex11 = getColumnIndexOrThrow(statement, "categoryId")
            val columnIndex12 = getColumnIndexOrThrow(statement, "category_ids")
            val columnIndex13 = getColumnIndexOrThrow(statement, "backdrop_path")
            val columnIndex14 = getColumnIndexOrThrow(statement, "youtube_trailer")
            val columnIndex15 = getColumnIndexOrThrow(statement, "num")
            val columnIndex16 = getColumnIndexOrThrow(statement, "cachedAt")
            val resultList = mutableListOf<SeriesEntity>()
            while (statement.step()) {
                resultList.add(
                    SeriesEntity(
                        seriesId = statement.getText(columnIndex),
                        name = if (statement.isNull(columnIndex2)) null else statement.getText(columnIndex2),
                        cover = if (statement.isNull(columnIndex3)) null else statement.getText(columnIndex3),
                        plot = if (statement.isNull(columnIndex4)) null else statement.getText(columnIndex4),
                        cast = if (statement.isNull(columnIndex5)) null else statement.getText(columnIndex5),
                        director = if (statement.isNull(columnIndex6)) null else statement.getText(columnIndex6),
                        genre = if (statement.isNull(columnIndex7)) null else statement.getText(columnIndex7),
                        releaseDate = if (statement.isNull(columnIndex8)) null else statement.getText(columnIndex8),
                        rating = if (statement.isNull(columnIndex9)) null else statement.getText(columnIndex9),
                        rating5based = if (statement.isNull(columnIndex10)) null else statement.getDouble(columnIndex10),
                        categoryId = if (statement.isNull(columnIndex11)) null else statement.getText(columnIndex11),
                        categoryIds = CoroutineUtils.parseList(statement.getText(columnIndex12)),
                        backdrop_path = CoroutineUtils.parseList(statement.getText(columnIndex13)),
                        youtube_trailer = if (statement.isNull(columnIndex14)) null else statement.getText(columnIndex14),
                        num = if (statement.isNull(columnIndex15)) null else statement.getLong(columnIndex15).toInt(),
                        cachedAt = statement.getLong(columnIndex16)
                    )
                )
            }
            return resultList
        } finally {
            statement.close()
        }
    }

    /**
     * Returns one EpisodePlaybackState per episode row of the series in the argument, reading only
     * four columns instead of the full episode row. The parameter is a connection despite its
     * name.
     */
    private fun episodeProgressBySeries(statement: SQLiteConnection): Any? {
        // The mapping below reads columns by position 0 to 3. Reordering or adding columns in this
        // SELECT changes which value lands in which field.
        val prepare = statement.prepare("SELECT episodeId, is_watched, resume_position, duration FROM episodes WHERE seriesId = ?")
        try {
            prepare.bindText(1, argument)
            val resultList = mutableListOf<EpisodePlaybackState>()
            // is_watched becomes true for any nonzero stored value. resume_position and duration
            // are read as plain longs with no null check.
            while (prepare.step()) {
                resultList.add(
                    EpisodePlaybackState(
                        episodeId = prepare.getText(0),
                        isWatched = prepare.getLong(1).toInt() != 0,
                        resumePosition = prepare.getLong(2),
                        duration = prepare.getLong(3)
                    )
                )
            }
            return resultList
        } finally {
            prepare.close()
        }
    }

    /**
     * Loads one series by seriesId as a SeriesEntity, or returns null when no row matches. Only
     * the first row is read, and the column mapping matches the list queries.
     */
    private fun seriesById(connection: SQLiteConnection): Any? {
        val statement = connection.prepare("SELECT * FROM series_v2 WHERE seriesId = ?")
        try {
            statement.bindText(1, argument)
            val columnIndex = getColumnIndexOrThrow(statement, "seriesId")
            val columnIndex2 = getColumnIndexOrThrow(statement, "name")
            val columnIndex3 = getColumnIndexOrThrow(statement, "cover")
            val columnIndex4 = getColumnIndexOrThrow(statement, "plot")
            val columnIndex5 = getColumnIndexOrThrow(statement, "cast")
            val columnIndex6 = getColumnIndexOrThrow(statement, "director")
            val columnIndex7 = getColumnIndexOrThrow(statement, "genre")
            val columnIndex8 = getColumnIndexOrThrow(statement, "releaseDate")
            val columnIndex9 = getColumnIndexOrThrow(statement, "rating")
            val columnIndex10 = getColumnIndexOrThrow(statement, "rating5based")
            val columnIndex11 = getColumnIndexOrThrow(statement, "categoryId")
            val columnIndex12 = getColumnIndexOrThrow(statement, "category_ids")
            val columnIndex13 = getColumnIndexOrThrow(statement, "backdrop_path")
            val columnIndex14 = getColumnIndexOrThrow(statement, "youtube_trailer")
            val columnIndex15 = getColumnIndexOrThrow(statement, "num")
            val columnIndex16 = getColumnIndexOrThrow(statement, "cachedAt")
            // step is called once, so a duplicate seriesId would never be seen here.
            return if (statement.step()) {
                SeriesEntity(
                    seriesId = statement.getText(columnIndex),
                    name = if (statement.isNull(columnIndex2)) null else statement.getText(columnIndex2),
                    cover = if (statement.isNull(columnIndex3)) null else statement.getText(columnIndex3),
                    plot = if (statement.isNull(columnIndex4)) null else statement.getText(columnIndex4),
                    cast = if (statement.isNull(columnIndex5)) null else statement.getText(columnIndex5),
                    director = if (statement.isNull(columnIndex6)) null else statement.getText(columnIndex6),
                    genre = if (statement.isNull(columnIndex7)) null else statement.getText(columnIndex7),
                    releaseDate = if (statement.isNull(columnIndex8)) null else statement.getText(columnIndex8),
                    rating = if (statement.isNull(columnIndex9)) null else statement.getText(columnIndex9),
                    rating5based = if (statement.isNull(columnIndex10)) null else statement.getDouble(columnIndex10),
                    categoryId = if (statement.isNull(columnIndex11)) null else statement.getText(columnIndex11),
                    categoryIds = CoroutineUtils.parseList(statement.getText(columnIndex12)),
                    backdrop_path = CoroutineUtils.parseList(statement.getText(columnIndex13)),
                    youtube_trailer = if (statement.isNull(columnIndex14)) null else statement.getText(columnIndex14),
                    num = if (statement.isNull(columnIndex15)) null else statement.getLong(columnIndex15).toInt(),
                    cachedAt = statement.getLong(columnIndex16)
                )
            } else {
                null
            }
        } finally {
            statement.close()
        }
    }

    /**
     * Same freshness summary as branch 16 but for the video-on-demand table: the number of rows in
     * the category and their newest cachedAt. An empty category still yields rowCount 0 and a null
     * timestamp, because the aggregate always returns one row. The exception covers only a step
     * that returns no row.
     */
    private fun vodCacheFreshness(connection: SQLiteConnection): Any? {
        val prepare = connection.prepare("SELECT COUNT(*) AS rowCount, MAX(cachedAt) AS newestCachedAt FROM vod_v2 WHERE categoryId = ?")
        try {
            prepare.bindText(1, argument)
            return if (prepare.step()) {
                CategoryCacheFreshness(
                    rowCount = prepare.getLong(0).toInt(),
                    newestCachedAt = if (prepare.isNull(1)) null else prepare.getLong(1)
                )
            } else {
                throw IllegalStateException("The query result was empty, but expected a single row to return a NON-NULL object of type <com.renvalor.debridxtreamiptv.`data`.local.dao.CategoryCacheFreshness>.")
            }
        } finally {
            prepare.close()
        }
    }

    /**
     * Loads one video-on-demand entry by streamId, or returns null. Twenty-three columns are
     * resolved by name before stepping, so a schema missing any of them throws even when no row
     * would match.
     */
    private fun vodById(connection: SQLiteConnection): Any? {
        val statement = connection.prepare("SELECT * FROM vod_v2 WHERE streamId = ?")
        try {
            statement.bindText(1, argument)
            val columnIndex = getColumnIndexOrThrow(statement, "streamId")
            val columnIndex2 = getColumnIndexOrThrow(statement, "name")
            val columnIndex3 = getColumnIndexOrThrow(statement, "streamIcon")
            val columnIndex4 = getColumnIndexOrThrow(statement, "rating")
            val columnIndex5 = getColumnIndexOrThrow(statement, "rating5based")
            val columnIndex6 = getColumnIndexOrThrow(statement, "added")
            val columnIndex7 = getColumnIndexOrThrow(statement, "added_ts")
            val columnIndex8 = getColumnIndexOrThrow(statement, "categoryId")
            val columnIndex9 = getColumnIndexOrThrow(statement, "category_ids")
            val columnIndex10 = getColumnIndexOrThrow(statement, "containerExtension")
            val columnIndex11 = getColumnIndexOrThrow(statement, "customSid")
            val columnIndex12 = getColumnIndexOrThrow(statement, "directSource")
            val columnIndex13 = getColumnIndexOrThrow(statement, "releaseDate")
            val columnIndex14 = getColumnIndexOrThrow(statement, "duration")
            val columnIndex15 = getColumnIndexOrThrow(statement, "plot")
            val columnIndex16 = getColumnIndexOrThrow(statement, "cast")
            val columnIndex17 = getColumnIndexOrThrow(statement, "director")
            val columnIndex18 = getColumnIndexOrThrow(statement, "genre")
            val columnIndex19 = getColumnIndexOrThrow(statement, "youtubeTrailer")
            val columnIndex20 = getColumnIndexOrThrow(statement, "cover")
            val columnIndex21 = getColumnIndexOrThrow(statement, "ratingImdb")
            val columnIndex22 = getColumnIndexOrThrow(statement, "num")
            val columnIndex23 = getColumnIndexOrThrow(statement, "cachedAt")
            // Only the first matching row is mapped. Apart from streamId and cachedAt, scalar
            // columns are null-checked, while category_ids goes through CoroutineUtils.parseList.
            return if (statement.step()) {
                VodEntity(
                    streamId = statement.getText(columnIndex),
                    name = if (statement.isNull(columnIndex2)) null else statement.getText(columnIndex2),
                    streamIcon = if (statement.isNull(columnIndex3)) null else statement.getText(columnIndex3),
                    rating = if (statement.isNull(columnIndex4)) null else statement.getText(columnIndex4),
                    rating5based = if (statement.isNull(columnIndex5)) null else statement.getDouble(columnIndex5),
                    added = if (statement.isNull(columnIndex6)) null else statement.getText(columnIndex6),
                    added_ts = if (statement.isNull(columnIndex7)) null else statement.getLong(columnIndex7),
                    categoryId = if (statement.isNull(columnIndex8)) null else statement.getText(columnIndex8),
                    categoryIds = CoroutineUtils.parseList(statement.getText(columnIndex9)),
                    containerExtension = if (statement.isNull(columnIndex10)) null else statement.getText(columnIndex10),
                    customSid = if (statement.isNull(columnIndex11)) null else statement.getText(columnIndex11),
                    directSource = if (statement.isNull(columnIndex12)) null else statement.getText(columnIndex12),
                    releaseDate = if (statement.isNull(columnIndex13)) null else statement.getText(columnIndex13),
                    duration = if (statement.isNull(columnIndex14)) null else statement.getText(columnIndex14),
                    plot = if (statement.isNull(columnIndex15)) null else statement.getText(columnIndex15),
                    cast = if (statement.isNull(columnIndex16)) null else statement.getText(columnIndex16),
                    director = if (statement.isNull(columnIndex17)) null else statement.getText(columnIndex17),
                    genre = if (statement.isNull(columnIndex18)) null else statement.getText(columnIndex18),
                    youtubeTrailer = if (statement.isNull(columnIndex19)) null else statement.getText(columnIndex19),
                    cover = if (statement.isNull(columnIndex20)) null else statement.getText(columnIndex20),
                    ratingImdb = if (statement.isNull(columnIndex21)) null else statement.getText(columnIndex21),
                    num = if (statement.isNull(columnIndex22)) null else statement.getLong(columnIndex22).toInt(),
                    cachedAt = statement.getLong(columnIndex23)
                )
            } else {
                null
            }
        } finally {
            statement.close()
        }
    }

    /**
     * Returns every video-on-demand entry in the category, ordered by num ascending, as a list
     * that is empty when none match. The per-row mapping is the same as vodById.
     */
    private fun vodByCategory(connection: SQLiteConnection): Any? {
        val statement = connection.prepare("SELECT * FROM vod_v2 WHERE categoryId = ? ORDER BY num ASC")
        try {
            statement.bindText(1, argument)
            val columnIndex = getColumnIndexOrThrow(statement, "streamId")
            val columnIndex2 = getColumnIndexOrThrow(statement, "name")
            val columnIndex3 = getColumnIndexOrThrow(statement, "streamIcon")
            val columnIndex4 = getColumnIndexOrThrow(statement, "rating")
            val columnIndex5 = getColumnIndexOrThrow(statement, "rating5based")
            val columnIndex6 = getColumnIndexOrThrow(statement, "added")
            val columnIndex7 = getColumnIndexOrThrow(statement, "added_ts")
            val columnIndex8 = getColumnIndexOrThrow(statement, "categoryId")
            val columnIndex9 = getColumnIndexOrThrow(statement, "category_ids")
            val columnIndex10 = getColumnIndexOrThrow(statement, "containerExtension")
            val columnIndex11 = getColumnIndexOrThrow(statement, "customSid")
            val columnIndex12 = getColumnIndexOrThrow(statement, "directSource")
            val columnIndex13 = getColumnIndexOrThrow(statement, "releaseDate")
            val columnIndex14 = getColumnIndexOrThrow(statement, "duration")
            val columnIndex15 = getColumnIndexOrThrow(statement, "plot")
            val columnIndex16 = getColumnIndexOrThrow(statement, "cast")
            val columnIndex17 = getColumnIndexOrThrow(statement, "director")
            val columnIndex18 = getColumnIndexOrThrow(statement, "genre")
            val columnIndex19 = getColumnIndexOrThrow(statement, "youtubeTrailer")
            val columnIndex20 = getColumnIndexOrThrow(statement, "cover")
            val columnIndex21 = getColumnIndexOrThrow(statement, "ratingImdb")
            val columnIndex22 = getColumnIndexOrThrow(statement, "num")
            val columnIndex23 = getColumnIndexOrThrow(statement, "cachedAt")
            val resultList = mutableListOf<VodEntity>()
            // Rows are read until step reports no more. The statement stays open across the whole
            // loop and is closed only in the finally block.
            while (statement.step()) {
                resultList.add(
                    VodEntity(
                        streamId = statement.getText(columnIndex),
                        name = if (statement.isNull(columnIndex2)) null else statement.getText(columnIndex2),
                        streamIcon = if (statement.isNull(columnIndex3)) null else statement.getText(columnIndex3),
                        rating = if (statement.isNull(columnIndex4)) null else statement.getText(columnIndex4),
                        rating5based = if (statement.isNull(columnIndex5)) null else statement.getDouble(columnIndex5),
                        added = if (statement.isNull(columnIndex6)) null else statement.getText(columnIndex6),
                        added_ts = if (statement.isNull(columnIndex7)) null else statement.getLong(columnIndex7),
                        categoryId = if (statement.isNull(columnIndex8)) null else statement.getText(columnIndex8),
                        categoryIds = CoroutineUtils.parseList(statement.getText(columnIndex9)),
                        containerExtension = if (statement.isNull(columnIndex10)) null else statement.getText(columnIndex10),
                        customSid = if (statement.isNull(columnIndex11)) null else statement.getText(columnIndex11),
                        directSource = if (statement.isNull(columnIndex12)) null else statement.getText(columnIndex12),
                        releaseDate = if (statement.isNull(columnIndex13)) null else statement.getText(columnIndex13),
                        duration = if (statement.isNull(columnIndex14)) null else statement.getText(columnIndex14),
                        plot = if (statement.isNull(columnIndex15)) null else statement.getText(columnIndex15),
                        cast = if (statement.isNull(columnIndex16)) null else statement.getText(columnIndex16),
                        director = if (statement.isNull(columnIndex17)) null else statement.getText(columnIndex17),
                        genre = if (statement.isNull(columnIndex18)) null else statement.getText(columnIndex18),
                        youtubeTrailer = if (statement.isNull(columnIndex19)) null else statement.getText(columnIndex19),
                        cover = if (statement.isNull(columnIndex20)) null else statement.getText(columnIndex20),
                        ratingImdb = if (statement.isNull(columnIndex21)) null else statement.getText(columnIndex21),
                        num = if (statement.isNull(columnIndex22)) null else statement.getLong(columnIndex22).toInt(),
                        cachedAt = statement.getLong(columnIndex23)
                    )
                )
            }
            return resultList
        } finally {
            statement.close()
        }
    }

    /**
     * Fetches the watched_state row whose identity_key equals the argument, mapped to
     * WatchedStateEntity, or null when there is none. Only the first row is read.
     */
    private fun findWatchedState(connection: SQLiteConnection): Any? {
        val statement = connection.prepare("SELECT * FROM watched_state WHERE identity_key = ?")
        try {
            statement.bindText(1, argument)
            val columnIndex = getColumnIndexOrThrow(statement, "identity_key")
            val columnIndex2 = getColumnIndexOrThrow(statement, "content_type")
            val columnIndex3 = getColumnIndexOrThrow(statement, "source")
            val columnIndex4 = getColumnIndexOrThrow(statement, "is_watched")
            val columnIndex5 = getColumnIndexOrThrow(statement, "progress_ms")
            val columnIndex6 = getColumnIndexOrThrow(statement, "duration_ms")
            val columnIndex7 = getColumnIndexOrThrow(statement, "watched_at")
            val columnIndex8 = getColumnIndexOrThrow(statement, "updated_at")
            val columnIndex9 = getColumnIndexOrThrow(statement, "manual_state")
            val columnIndex10 = getColumnIndexOrThrow(statement, "manual_updated_at")
            val columnIndex11 = getColumnIndexOrThrow(statement, "title")
            val columnIndex12 = getColumnIndexOrThrow(statement, "year")
            val columnIndex13 = getColumnIndexOrThrow(statement, "tmdb_id")
            val columnIndex14 = getColumnIndexOrThrow(statement, "imdb_id")
            val columnIndex15 = getColumnIndexOrThrow(statement, "iptv_stream_id")
            val columnIndex16 = getColumnIndexOrThrow(statement, "series_id")
            val columnIndex17 = getColumnIndexOrThrow(statement, "season_number")
            val columnIndex18 = getColumnIndexOrThrow(statement, "episode_number")
            val columnIndex19 = getColumnIndexOrThrow(statement, "episode_id")
            // is_watched is stored as an integer, and any nonzero value maps to true. progress_ms,
            // duration_ms and updated_at are read without a null check.
            return if (statement.step()) {
                WatchedStateEntity(
                    identityKey = statement.getText(columnIndex),
                    contentType = statement.getText(columnIndex2),
                    source = statement.getText(columnIndex3),
                    isWatched = statement.getLong(columnIndex4).toInt() != 0,
                    progressMs = statement.getLong(columnIndex5),
                    durationMs = statement.getLong(columnIndex6),
                    watchedAt = if (statement.isNull(columnIndex7)) null else statement.getLong(columnIndex7),
                    updatedAt = statement.getLong(columnIndex8),
                    manualState = if (statement.isNull(columnIndex9)) null else statement.getText(columnIndex9),
                    manualUpdatedAt = if (statement.isNull(columnIndex10)) null else statement.getLong(columnIndex10),
                    title = if (statement.isNull(columnIndex11)) null else statement.getText(columnIndex11),
                    year = if (statement.isNull(columnIndex12)) null else statement.getText(columnIndex12),
                    tmdbId = if (statement.isNull(columnIndex13)) null else statement.getText(columnIndex13),
                    imdbId = if (statement.isNull(columnIndex14)) null else statement.getText(columnIndex14),
                    iptvStreamId = if (statement.isNull(columnIndex15)) null else statement.getText(columnIndex15),
                    seriesId = if (statement.isNull(columnIndex16)) null else statement.getText(columnIndex16),
                    seasonNumber = if (statement.isNull(columnIndex17)) null else statement.getLong(columnIndex17).toInt(),
                    episodeNumber = if (statement.isNull(columnIndex18)) null else statement.getLong(columnIndex18).toInt(),
                    episodeId = if (statement.isNull(columnIndex19)) null else statement.getText(columnIndex19)
                )
            } else {
                null
            }
        } finally {
            statement.close()
        }
    }

    /**
     * Runs the same identity_key lookup with the same mapping as findWatchedState and gives the
     * same result for the same argument. It returns the entity, or null when the key is absent.
     */
    private fun findWatchedStateEntry(connection: SQLiteConnection): Any? {
        val statement = connection.prepare("SELECT * FROM watched_state WHERE identity_key = ?")
        try {
            statement.bindText(1, argument)
            val columnIndex = getColumnIndexOrThrow(statement, "identity_key")
            val columnIndex2 = getColumnIndexOrThrow(statement, "content_type")
            val columnIndex3 = getColumnIndexOrThrow(statement, "source")
            val columnIndex4 = getColumnIndexOrThrow(statement, "is_watched")
            val columnIndex5 = getColumnIndexOrThrow(statement, "progress_ms")
            val columnIndex6 = getColumnIndexOrThrow(statement, "duration_ms")
            val columnIndex7 = getColumnIndexOrThrow(statement, "watched_at")
            val columnIndex8 = getColumnIndexOrThrow(statement, "updated_at")
            val columnIndex9 = getColumnIndexOrThrow(statement, "manual_state")
            val columnIndex10 = getColumnIndexOrThrow(statement, "manual_updated_at")
            val columnIndex11 = getColumnIndexOrThrow(statement, "title")
            val columnIndex12 = getColumnIndexOrThrow(statement, "year")
            val columnIndex13 = getColumnIndexOrThrow(statement, "tmdb_id")
            val columnIndex14 = getColumnIndexOrThrow(statement, "imdb_id")
            val columnIndex15 = getColumnIndexOrThrow(statement, "iptv_stream_id")
            val columnIndex16 = getColumnIndexOrThrow(statement, "series_id")
            val columnIndex17 = getColumnIndexOrThrow(statement, "season_number")
            val columnIndex18 = getColumnIndexOrThrow(statement, "episode_number")
            val columnIndex19 = getColumnIndexOrThrow(statement, "episode_id")
            return if (statement.step()) {
                WatchedStateEntity(
                    identityKey = statement.getText(columnIndex),
                    contentType = statement.getText(columnIndex2),
                    source = statement.getText(columnIndex3),
                    isWatched = statement.getLong(columnIndex4).toInt() != 0,
                    progressMs = statement.getLong(columnIndex5),
                    durationMs = statement.getLong(columnIndex6),
                    watchedAt = if (statement.isNull(columnIndex7)) null else statement.getLong(columnIndex7),
                    updatedAt = statement.getLong(columnIndex8),
                    manualState = if (statement.isNull(columnIndex9)) null else statement.getText(columnIndex9),
                    manualUpdatedAt = if (statement.isNull(columnIndex10)) null else statement.getLong(columnIndex10),
                    title = if (statement.isNull(columnIndex11)) null else statement.getText(columnIndex11),
                    year = if (statement.isNull(columnIndex12)) null else statement.getText(columnIndex12),
                    tmdbId = if (statement.isNull(columnIndex13)) null else statement.getText(columnIndex13),
                    imdbId = if (statement.isNull(columnIndex14)) null else statement.getText(columnIndex14),
                    iptvStreamId = if (statement.isNull(columnIndex15)) null else statement.getText(columnIndex15),
                    seriesId = if (statement.isNull(columnIndex16)) null else statement.getText(columnIndex16),
                    seasonNumber = if (statement.isNull(columnIndex17)) null else statement.getLong(columnIndex17).toInt(),
                    episodeNumber = if (statement.isNull(columnIndex18)) null else statement.getLong(columnIndex18).toInt(),
                    episodeId = if (statement.isNull(columnIndex19)) null else statement.getText(columnIndex19)
                )
            } else {
                null
            }
        } finally {
            statement.close()
        }
    }

    /**
     * Deletes every watched_state row whose source equals the argument and returns Unit. The
     * parameter is a connection despite its name. No count of deleted rows is returned, so callers
     * cannot tell whether anything was removed.
     */
    private fun deleteWatchedStateBySource(statement: SQLiteConnection): Any? {
        val prepare = statement.prepare("DELETE FROM watched_state WHERE source = ?")
        try {
            prepare.bindText(1, argument)
            prepare.step()
            // Returning inside try still runs the finally block, so the statement is closed before
            // Unit reaches the caller.
            return Unit
        } finally {
            prepare.close()
        }
    }
}
