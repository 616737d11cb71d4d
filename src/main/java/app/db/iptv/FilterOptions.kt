package app.db.iptv

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity

/**
 * The favourites and watched-state statements of [FavoriteStoreImpl] and [WatchedStateStore], each
 * run on a connection with [argument] bound: 0 the watched state of an identity key (or null),
 * 10 whether a favourite of a stream id exists, 11 the favourites of a type (newest first),
 * 12 delete the favourites of a stream id, 14 every favourite, 28 delete the watched states of a
 * source. The kinds follow app.dispatch2.CacheQuery, which holds the same statements; kinds 3, 4
 * and 5 (no argument) are QueryDispatcher's: the identity keys of watched episodes, of watched
 * movies, and the partly watched xtream movies; 6 is the watched states of a series (EpisodeViewModel).
 */
class FilterOptions(private val argument: String, private val kind: Int) : (SQLiteConnection) -> Any? {

    override fun invoke(connection: SQLiteConnection): Any? = when (kind) {
        0 -> query(connection, "SELECT * FROM watched_state WHERE identity_key = ?") { readWatchedState(it) }.firstOrNull()
        10 -> query(connection, "SELECT EXISTS(SELECT 1 FROM favorites WHERE streamId = ?)") { it.getLong(0) != 0L }.firstOrNull() ?: false
        11 -> query(connection, "SELECT * FROM favorites WHERE type = ? ORDER BY addedAt DESC") { readFavorite(it) }
        12 -> execute(connection, "DELETE FROM favorites WHERE streamId = ?")
        14 -> query(connection, "SELECT * FROM favorites ORDER BY addedAt DESC") { readFavorite(it) }
        6 -> query(connection, "SELECT * FROM watched_state WHERE series_id = ?") { readWatchedState(it) }
        3 -> query(connection, "SELECT identity_key FROM watched_state WHERE content_type = 'EPISODE' AND is_watched = 1") { it.getText(0) }
        4 -> query(connection, "SELECT identity_key FROM watched_state WHERE content_type = 'MOVIE' AND is_watched = 1") { it.getText(0) }
        5 -> query(
            connection,
            """
        SELECT * FROM watched_state
        WHERE content_type = 'MOVIE'
            AND source = 'xtream'
            AND is_watched = 0
            AND progress_ms > 0
            AND iptv_stream_id IS NOT NULL
        """
        ) { readWatchedState(it) }
        else -> execute(connection, "DELETE FROM watched_state WHERE source = ?")
    }

    private fun <T> query(connection: SQLiteConnection, sql: String, read: (SQLiteStatement) -> T): List<T> {
        val statement = connection.prepare(sql)
        try {
            if (sql.contains('?')) statement.bindText(1, argument)
            val rows = ArrayList<T>()
            while (statement.step()) rows.add(read(statement))
            return rows
        } finally {
            statement.close()
        }
    }

    private fun execute(connection: SQLiteConnection, sql: String) {
        val statement = connection.prepare(sql)
        try {
            statement.bindText(1, argument)
            statement.step()
        } finally {
            statement.close()
        }
    }

    private fun readFavorite(s: SQLiteStatement) = FavoriteEntity(
        id = s.getLong(getColumnIndexOrThrow(s, "id")).toInt(),
        streamId = s.getText(getColumnIndexOrThrow(s, "streamId")),
        type = s.getText(getColumnIndexOrThrow(s, "type")),
        name = s.getText(getColumnIndexOrThrow(s, "name")),
        iconUrl = text(s, "iconUrl"),
        addedAt = s.getLong(getColumnIndexOrThrow(s, "addedAt")),
        source = s.getText(getColumnIndexOrThrow(s, "source")),
    )

    private fun text(s: SQLiteStatement, column: String): String? {
        val i = getColumnIndexOrThrow(s, column)
        return if (s.isNull(i)) null else s.getText(i)
    }

    private fun long(s: SQLiteStatement, column: String): Long? {
        val i = getColumnIndexOrThrow(s, column)
        return if (s.isNull(i)) null else s.getLong(i)
    }

    private fun readWatchedState(s: SQLiteStatement) = WatchedStateEntity(
        identityKey = s.getText(getColumnIndexOrThrow(s, "identity_key")),
        contentType = s.getText(getColumnIndexOrThrow(s, "content_type")),
        source = s.getText(getColumnIndexOrThrow(s, "source")),
        isWatched = s.getLong(getColumnIndexOrThrow(s, "is_watched")) != 0L,
        progressMs = s.getLong(getColumnIndexOrThrow(s, "progress_ms")),
        durationMs = s.getLong(getColumnIndexOrThrow(s, "duration_ms")),
        watchedAt = long(s, "watched_at"),
        updatedAt = s.getLong(getColumnIndexOrThrow(s, "updated_at")),
        manualState = text(s, "manual_state"),
        manualUpdatedAt = long(s, "manual_updated_at"),
        title = text(s, "title"),
        year = text(s, "year"),
        tmdbId = text(s, "tmdb_id"),
        imdbId = text(s, "imdb_id"),
        iptvStreamId = text(s, "iptv_stream_id"),
        seriesId = text(s, "series_id"),
        seasonNumber = long(s, "season_number")?.toInt(),
        episodeNumber = long(s, "episode_number")?.toInt(),
        episodeId = text(s, "episode_id"),
    )
}
