/*
 * Turns an entity of any stored kind into one parameterised INSERT OR REPLACE row, with the table
 * picked by [kind]. createQuery builds the SQL from the kind's entry in TABLES, and bind lists the
 * entity's fields in that same column order. Each value is then bound by its runtime type. The two
 * lists must stay aligned position for position, or values land in the wrong columns. The adapter
 * holds no state beyond its kind, so one instance can serve every insert of its table.
 */
package app.db.iptv

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import app.cache3.EpisodeEntity2
import app.cache3.SeriesEntity2
import app.common.CoroutineUtils
import app.languages.ReleaseLanguageEntity
import com.renvalor.debridxtreamiptv.data.local.entity.CategoryEntity
import com.renvalor.debridxtreamiptv.data.local.entity.ChannelEntity
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.local.entity.EpisodeEntity
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SearchHistoryEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeasonEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity

/**
 * The insert adapter of every store, one table a kind: 0 channels, 1 categories, 2 epg,
 * 3 favorites, 4 search_history, 5 episodes, 6 seasons, 7 series_v2, 8 vod_v2, 9 watched_state,
 * 10 series_v2_core, 11 episodes_v2_core, 12 release_languages. A row whose key exists is
 * replaced; a zero auto id (favorites, epg, seasons) lets SQLite assign one.
 */
class CastMember(val kind: Int) : EntityInsertAdapter<Any>() {

    /**
     * TABLES[kind] throws for any kind outside 0 to 12.
     */
    override fun createQuery(): String {
        // For example, kind 4 yields INSERT OR REPLACE INTO `search_history` (`query`,`timestamp`)
        // VALUES (?,?).
        val (table, columns) = TABLES[kind]
        // For epg, favorites and seasons, the first value is nullif(?, 0). An id of 0 becomes
        // NULL, and the INTEGER PRIMARY KEY AUTOINCREMENT column then assigns the next id.
        val values = columns.mapIndexed { i, _ -> if (i == 0 && kind in AUTO_ID_KINDS) "nullif(?, 0)" else "?" }
        return "INSERT OR REPLACE INTO `$table` (" + columns.joinToString(",") { "`$it`" } + ") VALUES (" +
            values.joinToString(",") + ")"
    }

    override fun bind(statement: SQLiteStatement, entity: Any) {
        // Each branch casts the entity to its kind's class, so an entity of another class throws
        // ClassCastException. Kind 12 is reached through else.
        val values: List<Any?> = when (kind) {
            0 -> (entity as ChannelEntity).run {
                listOf(streamId, name, categoryId, streamIcon, epgChannelId, added, isFavorite, lastWatched, streamType, cachedAt)
            }
            1 -> (entity as CategoryEntity).run { listOf(categoryId, categoryName, type, cachedAt) }
            2 -> (entity as EpgEntity).run { listOf(id, channelId, start, stop, title, description, category, cachedAt) }
            // The Int id is widened to Long before binding.
            3 -> (entity as FavoriteEntity).run { listOf(id.toLong(), streamId, type, name, iconUrl, addedAt, source) }
            4 -> (entity as SearchHistoryEntity).run { listOf(query, timestamp) }
            5 -> (entity as EpisodeEntity).run {
                listOf(episodeId, seriesId, seasonNumber, episodeNumber, title, containerExtension, streamType, durationSecs,
                    added, customSid, directSource, thumbnail, plot, cast, director, genre, releaseDate, rating,
                    isWatched, resumePosition, duration)
            }
            6 -> (entity as SeasonEntity).run { listOf(id, seriesId, seasonNumber, name, overview, airDate, cover) }
            7 -> (entity as SeriesEntity).run {
                // The category list and backdrop are turned into text by CoroutineUtils.toText,
                // matching their TEXT NOT NULL columns.
                listOf(seriesId, name, cover, plot, cast, director, genre, releaseDate, rating, rating5based, categoryId,
                    CoroutineUtils.toText(categoryIds), CoroutineUtils.toText(backdrop_path), youtube_trailer, num, cachedAt)
            }
            8 -> (entity as VodEntity).run {
                listOf(streamId, name, streamIcon, rating, rating5based, added, added_ts, categoryId,
                    CoroutineUtils.toText(categoryIds), containerExtension, customSid, directSource, releaseDate, duration,
                    plot, cast, director, genre, youtubeTrailer, cover, ratingImdb, num, cachedAt)
            }
            9 -> (entity as WatchedStateEntity).run {
                listOf(identityKey, contentType, source, isWatched, progressMs, durationMs, watchedAt, updatedAt,
                    manualState, manualUpdatedAt, title, year, tmdbId, imdbId, iptvStreamId, seriesId, seasonNumber,
                    episodeNumber, episodeId)
            }
            10 -> (entity as SeriesEntity2).run {
                listOf(seriesId, name, cover, plot, cast, director, genre, releaseDate, rating, categoryId, cachedAt)
            }
            11 -> (entity as EpisodeEntity2).run {
                listOf(episodeId, seriesId, seasonNumber, episodeNumber, title, containerExtension, streamType, durationSecs,
                    added, customSid, directSource, thumbnail, plot, cast, director, genre, releaseDate, rating,
                    isWatched, resumePosition, duration, cachedAt)
            }
            else -> (entity as ReleaseLanguageEntity).run { listOf(hash, languages, origin, updatedAt) }
        }
        // The list position decides the column, so the n-th value binds to parameter n + 1,
        // because SQLite numbers parameters from 1.
        values.forEachIndexed { i, value ->
            val index = i + 1
            // Booleans are stored as 1 or 0, Doubles bind as REAL, and any other Number binds as a
            // Long. Values of any other type bind as their toString text.
            when (value) {
                null -> statement.bindNull(index)
                is String -> statement.bindText(index, value)
                is Boolean -> statement.bindLong(index, if (value) 1L else 0L)
                is Double -> statement.bindDouble(index, value)
                is Number -> statement.bindLong(index, value.toLong())
                else -> statement.bindText(index, value.toString())
            }
        }
    }

    private companion object {
        /**
         * These are the positions of epg, favorites and seasons in TABLES, the same tables as
         * AUTO_IDS in the schema.
         */
        val AUTO_ID_KINDS = setOf(2, 3, 6)

        /**
         * The column order of each entry here must match both the field order in bind and the
         * column names in the schema.
         */
        val TABLES: List<Pair<String, List<String>>> = listOf(
            "channels" to listOf("streamId", "name", "categoryId", "streamIcon", "epgChannelId", "added", "isFavorite", "lastWatched", "streamType", "cachedAt"),
            "categories" to listOf("categoryId", "categoryName", "type", "cachedAt"),
            "epg" to listOf("id", "channelId", "start", "stop", "title", "description", "category", "cachedAt"),
            "favorites" to listOf("id", "streamId", "type", "name", "iconUrl", "addedAt", "source"),
            "search_history" to listOf("query", "timestamp"),
            "episodes" to listOf("episodeId", "seriesId", "seasonNumber", "episodeNumber", "title", "containerExtension", "streamType", "durationSecs", "added", "customSid", "directSource", "thumbnail", "plot", "cast", "director", "genre", "releaseDate", "rating", "is_watched", "resume_position", "duration"),
            "seasons" to listOf("id", "seriesId", "seasonNumber", "name", "overview", "airDate", "cover"),
            "series_v2" to listOf("seriesId", "name", "cover", "plot", "cast", "director", "genre", "releaseDate", "rating", "rating5based", "categoryId", "category_ids", "backdrop_path", "youtube_trailer", "num", "cachedAt"),
            "vod_v2" to listOf("streamId", "name", "streamIcon", "rating", "rating5based", "added", "added_ts", "categoryId", "category_ids", "containerExtension", "customSid", "directSource", "releaseDate", "duration", "plot", "cast", "director", "genre", "youtubeTrailer", "cover", "ratingImdb", "num", "cachedAt"),
            "watched_state" to listOf("identity_key", "content_type", "source", "is_watched", "progress_ms", "duration_ms", "watched_at", "updated_at", "manual_state", "manual_updated_at", "title", "year", "tmdb_id", "imdb_id", "iptv_stream_id", "series_id", "season_number", "episode_number", "episode_id"),
            "series_v2_core" to listOf("series_id", "name", "cover", "plot", "cast", "director", "genre", "release_date", "rating", "category_id", "cached_at"),
            "episodes_v2_core" to listOf("episode_id", "series_id", "season_number", "episode_number", "title", "container_extension", "stream_type", "duration_secs", "added", "custom_sid", "direct_source", "thumbnail", "plot", "cast", "director", "genre", "release_date", "rating", "is_watched", "resume_position", "duration", "cached_at"),
            "release_languages" to listOf("hash", "languages", "origin", "updatedAt"),
        )
    }
}
