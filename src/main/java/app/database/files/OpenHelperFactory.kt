/*
 * Creates, drops and validates the app's SQLite schema for Room. TABLES and INDICES in the
 * companion are the single description of that schema. createTableSql and createIndex turn them
 * into DDL, onValidateSchema turns them into expected TableInfo values, and IDENTITY_HASH is
 * derived from the same text. A change to a column, key or index therefore changes the DDL, the
 * validation and the hash together. Room calls createAllTables on a fresh file, onPreMigrate
 * before migrations, and onOpen once the connection is ready.
 */
package app.database.files

import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.renvalor.debridxtreamiptv.data.local.AppDatabase_Impl
import java.security.MessageDigest

/**
 * The open delegate of [AppDatabase_Impl]: schema version 16 (the end of the KeyNavMap migration
 * chain), the tables and indices every query of the app reads or writes, and their validation.
 */
class OpenHelperFactory(private val database: AppDatabase_Impl) :
    RoomOpenDelegate(VERSION, IDENTITY_HASH, IDENTITY_HASH) {

    /**
     * Tables are created before indices, because each CREATE INDEX needs its table to exist
     * already.
     */
    override fun createAllTables(connection: SQLiteConnection) {
        for (table in TABLES.keys) createTable(connection, table)
        for (index in INDICES.keys) createIndex(connection, index)
        // Records the identity hash in room_master_table, where Room looks for it when the file is
        // opened again.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
    }

    override fun dropAllTables(connection: SQLiteConnection) {
        // Only the tables in TABLES are dropped; SQLite drops their indices with them, and
        // room_master_table is left in place.
        for (table in TABLES.keys) connection.execSQL("DROP TABLE IF EXISTS `$table`")
    }

    override fun onCreate(connection: SQLiteConnection) {}

    override fun onOpen(connection: SQLiteConnection) {
        // Starts Room's invalidation tracking on this connection, so observers such as
        // ObservedQuery's hear about table changes.
        database.initInvalidationTracker(connection)
    }

    override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes Room's FTS sync triggers before any migration step runs.
        dropFtsSyncTriggers(connection)
    }

    override fun onPostMigrate(connection: SQLiteConnection) {}

    /** Compares every table (columns, primary key, indices) with what the file holds. */
    override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // Stops at the first table that differs, so the message names only that table.
        for ((table, columns) in TABLES) {
            // Foreign keys are expected to be empty, and every index is expected to be non-unique
            // with all columns ascending.
            val expected = TableInfo(
                table,
                columns.associateBy({ it.name }, { TableInfo.Column(it.name, it.type, it.notNull, it.primaryKeyPosition) }),
                emptySet(),
                INDICES.filterValues { it.first == table }
                    .map { (name, index) -> TableInfo.Index(name, false, index.second, index.second.map { "ASC" }) }
                    .toSet(),
            )
            // Reads the table's actual columns, keys and indices from the open file for
            // comparison.
            val found = TableInfo.read(connection, table)
            if (expected != found) {
                // Returns failure with the expected and found descriptions, so the mismatch can be
                // read from the message.
                return ValidationResult(false, "$table.\n Expected:\n$expected\n Found:\n$found")
            }
        }
        // Reached only when every table in TABLES matched.
        return ValidationResult(true, null)
    }

    /** One column: its SQLite type, NOT NULL, and its place in the primary key (0 = not in it). */
    class Column(val name: String, val type: String, val notNull: Boolean, val primaryKeyPosition: Int = 0)

    companion object {
        /**
         * Passed to RoomOpenDelegate as the schema version of this delegate.
         */
        const val VERSION = 16

        /**
         * A key column (pk > 0) is always marked NOT NULL, in both the generated DDL and the
         * expected TableInfo.
         */
        private fun text(name: String, notNull: Boolean = false, pk: Int = 0) = Column(name, "TEXT", notNull || pk > 0, pk)
        private fun int(name: String, notNull: Boolean = false, pk: Int = 0) = Column(name, "INTEGER", notNull || pk > 0, pk)
        /**
         * REAL columns here are never NOT NULL and never part of a key.
         */
        private fun real(name: String) = Column(name, "REAL", false)

        /** Tables of schema 16, by name, with their columns in declaration order. */
        val TABLES: Map<String, List<Column>> = linkedMapOf(
            "channels" to listOf(
                text("streamId", pk = 1), text("name", true), text("categoryId", true), text("streamIcon"),
                text("epgChannelId"), int("added", true), int("isFavorite", true), int("lastWatched"),
                text("streamType", true), int("cachedAt", true),
            ),
            "categories" to listOf(
                text("categoryId", pk = 1), text("categoryName", true), text("type", pk = 2), int("cachedAt", true),
            ),
            "favorites" to listOf(
                int("id", pk = 1), text("streamId", true), text("type", true), text("name", true), text("iconUrl"),
                int("addedAt", true), text("source", true),
            ),
            "search_history" to listOf(text("query", pk = 1), int("timestamp", true)),
            "epg" to listOf(
                int("id", pk = 1), text("channelId", true), int("start", true), int("stop", true), text("title"),
                text("description"), text("category"), int("cachedAt", true),
            ),
            "vod_v2" to listOf(
                text("streamId", pk = 1), text("name"), text("streamIcon"), text("rating"), real("rating5based"),
                text("added"), int("added_ts"), text("categoryId"), text("category_ids", true),
                text("containerExtension"), text("customSid"), text("directSource"), text("releaseDate"),
                text("duration"), text("plot"), text("cast"), text("director"), text("genre"),
                text("youtubeTrailer"), text("cover"), text("ratingImdb"), int("num"), int("cachedAt", true),
            ),
            "series_v2" to listOf(
                text("seriesId", pk = 1), text("name"), text("cover"), text("plot"), text("cast"), text("director"),
                text("genre"), text("releaseDate"), text("rating"), real("rating5based"), text("categoryId"),
                text("category_ids", true), text("backdrop_path", true), text("youtube_trailer"), int("num"),
                int("cachedAt", true),
            ),
            "seasons" to listOf(
                int("id", pk = 1), text("seriesId", true), int("seasonNumber", true), text("name"), text("overview"),
                text("airDate"), text("cover"),
            ),
            "episodes" to listOf(
                text("episodeId", pk = 1), text("seriesId", true), int("seasonNumber", true), int("episodeNumber", true),
                text("title"), text("containerExtension"), text("streamType"), text("durationSecs"), text("added"),
                text("customSid"), text("directSource"), text("thumbnail"), text("plot"), text("cast"),
                text("director"), text("genre"), text("releaseDate"), text("rating"), int("is_watched", true),
                int("resume_position", true), int("duration", true),
            ),
            "series_v2_core" to listOf(
                text("series_id", pk = 1), text("name"), text("cover"), text("plot"), text("cast"), text("director"),
                text("genre"), text("release_date"), text("rating"), text("category_id"), int("cached_at", true),
            ),
            "episodes_v2_core" to listOf(
                text("episode_id", pk = 1), text("series_id", true), int("season_number", true),
                int("episode_number", true), text("title"), text("container_extension"), text("stream_type"),
                text("duration_secs"), text("added"), text("custom_sid"), text("direct_source"), text("thumbnail"),
                text("plot"), text("cast"), text("director"), text("genre"), text("release_date"), text("rating"),
                int("is_watched", true), int("resume_position", true), int("duration", true), int("cached_at", true),
            ),
            "watched_state" to listOf(
                text("identity_key", pk = 1), text("content_type", true), text("source", true), int("is_watched", true),
                int("progress_ms", true), int("duration_ms", true), int("watched_at"), int("updated_at", true),
                text("manual_state"), int("manual_updated_at"), text("title"), text("year"), text("tmdb_id"),
                text("imdb_id"), text("iptv_stream_id"), text("series_id"), int("season_number"),
                int("episode_number"), text("episode_id"),
            ),
            "release_languages" to listOf(
                text("hash", pk = 1), text("languages", true), text("origin", true), int("updatedAt", true),
            ),
        )

        /** Tables whose integer key SQLite assigns (AUTOINCREMENT). */
        private val AUTO_IDS = setOf("favorites", "epg", "seasons")

        /** Indices by name: their table and columns. */
        val INDICES: Map<String, Pair<String, List<String>>> = linkedMapOf(
            "index_epg_channelId_start" to ("epg" to listOf("channelId", "start")),
            "index_favorites_streamId" to ("favorites" to listOf("streamId")),
            "index_episodes_seriesId" to ("episodes" to listOf("seriesId")),
            "index_episodes_v2_core_series_id_season_number" to ("episodes_v2_core" to listOf("series_id", "season_number")),
        )

        /** The CREATE TABLE statement of [table] in schema 16. */
        fun createTableSql(table: String): String {
            // getValue throws for a name that is not in TABLES.
            val columns = TABLES.getValue(table)
            // An AUTO_IDS table puts its key inline on the column instead of in a separate PRIMARY
            // KEY clause.
            val auto = table in AUTO_IDS
            val parts = columns.map { column ->
                when {
                    // This is the id column with pk = 1 in favorites, epg and seasons, which
                    // becomes `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL.
                    auto && column.primaryKeyPosition == 1 -> "`${column.name}` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
                    column.notNull -> "`${column.name}` ${column.type} NOT NULL"
                    else -> "`${column.name}` ${column.type}"
                }
            }.toMutableList()
            if (!auto) {
                // Key columns are ordered by position; categories gives PRIMARY KEY(`categoryId`,
                // `type`).
                val key = columns.filter { it.primaryKeyPosition > 0 }.sortedBy { it.primaryKeyPosition }
                parts.add("PRIMARY KEY(" + key.joinToString(", ") { "`${it.name}`" } + ")")
            }
            // For example, search_history yields CREATE TABLE IF NOT EXISTS `search_history`
            // (`query` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`query`)).
            return "CREATE TABLE IF NOT EXISTS `$table` (" + parts.joinToString(", ") + ")"
        }

        fun createTable(connection: SQLiteConnection, table: String) = connection.execSQL(createTableSql(table))

        fun createIndex(connection: SQLiteConnection, index: String) {
            // The pair holds the table name first and the column list second.
            val (table, columns) = INDICES.getValue(index)
            // For example, index_favorites_streamId yields CREATE INDEX IF NOT EXISTS
            // `index_favorites_streamId` ON `favorites` (`streamId`).
            connection.execSQL("CREATE INDEX IF NOT EXISTS `$index` ON `$table` (" + columns.joinToString(", ") { "`$it`" } + ")")
        }

        /** Tables of the oldest schema the migration chain starts from (version 4). */
        val VERSION_4_TABLES = listOf("channels", "categories", "favorites", "search_history", "epg")

        /**
         * An MD5 over every CREATE TABLE statement in TABLES order plus INDICES.toString(),
         * written as lowercase hex. Any edit to a column, key, table order or index changes this
         * value.
         */
        val IDENTITY_HASH: String = MessageDigest.getInstance("MD5")
            .digest((TABLES.keys.joinToString(";") { createTableSql(it) } + INDICES.toString()).toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
