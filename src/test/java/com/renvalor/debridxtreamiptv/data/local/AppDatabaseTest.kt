/*
 * Opens AppDatabase through a Room builder that adds the twelve KeyNavMap migrations. Each result
 * is checked against the table names in OpenHelperFactory.TABLES and against user version 16.
 * Three cases cover creation, the migration chain and Room's schema validation: a fresh file, a
 * version-4 file holding a favourite, and a version-4 file whose favorites table is cut down. Each
 * test uses its own database name, so the files never mix. The last test checks that
 * clearAllTables leaves the favourites empty.
 */
package com.renvalor.debridxtreamiptv.data.local

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.database.files.OpenHelperFactory
import app.db.iptv.CastMember
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import keymap.KeyNavMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    /** The builder as the DI graph makes it: every KeyNavMap step, in the order it adds them. */
    private fun build(name: String) = Room.databaseBuilder(context, AppDatabase::class.java, name)
        .addMigrations(KeyNavMap.presetA, KeyNavMap.presetB, KeyNavMap.presetC, KeyNavMap.presetH, KeyNavMap.presetI, KeyNavMap.presetJ, KeyNavMap.presetK, KeyNavMap.presetL, KeyNavMap.presetG, KeyNavMap.presetF, KeyNavMap.presetE, KeyNavMap.presetD)
        .build()

    /**
     * Lists every table name in sqlite_master. Touching readableDatabase is what makes Room
     * create, migrate or validate the file, since Room opens it lazily.
     */
    private fun tables(db: AppDatabase): Set<String> {
        val cursor = db.openHelper.readableDatabase.query("SELECT name FROM sqlite_master WHERE type = 'table'")
        val names = HashSet<String>()
        while (cursor.moveToNext()) names.add(cursor.getString(0))
        // The cursor is closed before the set is returned; the database itself stays open for the
        // caller to close.
        cursor.close()
        return names
    }

    @Test
    fun freshDatabaseOpensWithEveryTableAtVersion16() {
        val db = build("fresh_db")
        // The check uses containsAll rather than equality, since sqlite_master also lists tables
        // that Room or the platform add, such as room_master_table.
        assertTrue(tables(db).containsAll(OpenHelperFactory.TABLES.keys))
        assertEquals(16, db.openHelper.readableDatabase.version)
        db.close()
    }

    /** A version-4 file with a favourite in it opens through the whole chain and keeps its row. */
    @Test
    fun migrationChainRunsFromVersion4() {
        val file = context.getDatabasePath("old_db")
        file.parentFile!!.mkdirs()
        val old = SQLiteDatabase.openOrCreateDatabase(file, null)
        // Writes the version-4 schema with the platform SQLite API, outside Room, so that Room
        // later finds an old file to upgrade.
        for (table in OpenHelperFactory.VERSION_4_TABLES) old.execSQL(OpenHelperFactory.createTableSql(table))
        old.execSQL("INSERT INTO favorites (streamId, type, name, addedAt, source) VALUES ('7', 'live', 'News', 1, 'xtream')")
        // With user_version at 4, Room runs the chain of migrations from 4 up to 16 when the file
        // is first opened.
        old.version = 4
        old.close()

        val db = build("old_db")
        // The favourite with streamId 7, inserted at version 4, must still be found after every
        // migration step.
        val found = runBlocking { db.getFavoriteDao().findFavorite("7") }
        assertTrue(found)
        assertTrue(tables(db).containsAll(OpenHelperFactory.TABLES.keys))
        assertEquals(16, db.openHelper.readableDatabase.version)
        db.close()
    }

    /** A version-4 file whose favorites table lacks a column fails validation after migrating. */
    @Test
    fun migrationToAMismatchedSchemaIsRefused() {
        val file = context.getDatabasePath("bad_db")
        file.parentFile!!.mkdirs()
        val old = SQLiteDatabase.openOrCreateDatabase(file, null)
        for (table in OpenHelperFactory.VERSION_4_TABLES) old.execSQL(OpenHelperFactory.createTableSql(table))
        old.execSQL("DROP TABLE favorites")
        // The replacement favorites table has only id and streamId, so the schema left after
        // migrating cannot match what AppDatabase expects.
        old.execSQL("CREATE TABLE favorites (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, streamId TEXT NOT NULL)")
        old.version = 4
        old.close()

        val db = build("bad_db")
        try {
            // The failure surfaces here, on first access, because Room opens and validates lazily;
            // a build that opens without throwing reaches fail().
            db.openHelper.readableDatabase
            fail("a schema that does not match must not open")
        } catch (e: IllegalStateException) {
            // Room's validation message names the mismatched table, so the test checks for
            // favorites in it.
            assertTrue(e.message!!.contains("favorites"))
        }
    }

    @Test
    fun clearAllTablesEmptiesTheTables() {
        val db = build("clear_db")
        runBlocking {
            db.getFavoriteDao().insertFavorite(FavoriteEntity(streamId = "1", type = "live", name = "A"))
        }
        // Room refuses this call on the main thread
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        // After clearAllTables, getAll on the favourites returns an empty list rather than the row
        // added above.
        assertEquals(emptyList<FavoriteEntity>(), runBlocking { db.getFavoriteDao().getAll() })
        db.close()
    }
}
