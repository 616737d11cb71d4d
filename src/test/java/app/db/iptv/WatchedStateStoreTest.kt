/*
 * Exercises watched-state persistence through both the DAO and the repository built over it.
 * Writes made through the DAO field are read back through the repository's flow, because both work
 * on the same database. Each first() runs the query anew and returns the current row. Later tests
 * seed five rows through insertRows and check which of them the in-progress and watched-key
 * queries select.
 */
package app.db.iptv

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import dao.WatchedStateDao
import repository.WatchedStateRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WatchedStateStoreTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    /**
     * Obtained once per test instance; the repository below asks the database for the DAO again,
     * yet both see the same rows.
     */
    private val store: WatchedStateDao = db.getWatchedStateDao()

    @After
    fun close() = db.close()

    @Test
    fun watchedStateIsSetAndObserved() = runBlocking {
        // the app reaches the store through the repository the DI graph builds over it
        val repository = WatchedStateRepository(db.getWatchedStateDao())
        val flow = repository.observeWatchedState("movie:5")
        // No row exists for the key yet, so the flow emits null instead of waiting.
        assertNull(flow.first())
        val progress = WatchedStateEntity(identityKey = "movie:5", contentType = "MOVIE", progressMs = 1000, durationMs = 5000)
        store.insert(progress)
        assertEquals(1000L, flow.first()!!.progressMs)

        // Marking watched at time 42 sets the flag, the timestamp and the "WATCHED" manual state
        // together.
        repository.setWatched(progress, true, 42)
        val watched = repository.getWatchedState("movie:5")!!
        assertEquals(true, watched.isWatched)
        assertEquals(42L, watched.watchedAt)
        assertEquals("WATCHED", watched.manualState)
        // Unmarking clears watchedAt to null, and the 50 passed here is not kept as a watched
        // time.
        repository.setWatched(watched, false, 50)
        assertEquals(null, flow.first()!!.watchedAt)
        assertEquals(false, flow.first()!!.isWatched)
    }

    @Test
    fun clearingASourceLeavesTheOthers() = runBlocking {
        store.insert(WatchedStateEntity(identityKey = "a", contentType = "MOVIE", source = "xtream"))
        store.insert(WatchedStateEntity(identityKey = "b", contentType = "MOVIE", source = "debrid"))
        // The call with "xtream" removes row a and keeps row b, whose source differs.
        db.getWatchedStateDao().setWatchedState("xtream")
        assertNull(store.getByIdentityKey("a"))
        assertEquals("debrid", store.getByIdentityKey("b")!!.source)
    }

    /**
     * Only m1 is a movie with partial progress and no watched flag. m2 and e1 are the rows flagged
     * watched, one movie and one episode.
     */
    private suspend fun insertRows() {
        store.insert(WatchedStateEntity(identityKey = "m1", contentType = "MOVIE", progressMs = 30000, durationMs = 60000, iptvStreamId = "11"))
        store.insert(WatchedStateEntity(identityKey = "m2", contentType = "MOVIE", isWatched = true, progressMs = 60000, iptvStreamId = "12"))
        store.insert(WatchedStateEntity(identityKey = "m3", contentType = "MOVIE", progressMs = 0, iptvStreamId = "13"))
        store.insert(WatchedStateEntity(identityKey = "m4", contentType = "MOVIE", source = "debrid", progressMs = 5000, iptvStreamId = "14"))
        store.insert(WatchedStateEntity(identityKey = "e1", contentType = "EPISODE", isWatched = true, progressMs = 1000, iptvStreamId = "15"))
    }

    @Test
    fun inProgressMoviesAreListed() = runBlocking {
        insertRows()
        // finished (m2), not started (m3), debrid (m4) and episodes are left out
        assertEquals(listOf("m1"), store.observeInProgressMovies().first().map { it.identityKey })
        assertEquals(60000L, store.observeInProgressMovies().first().single().durationMs)
        // Re-inserting key m1 replaces the earlier row rather than adding one; otherwise the old
        // unfinished row would still be listed.
        store.insert(WatchedStateEntity(identityKey = "m1", contentType = "MOVIE", isWatched = true, progressMs = 60000, iptvStreamId = "11"))
        assertEquals(emptyList<WatchedStateEntity>(), store.observeInProgressMovies().first())
    }

    @Test
    fun watchedKeysAreSplitByType() = runBlocking {
        insertRows()
        // Only rows flagged watched appear, split by contentType: e1 as the episode and m2 as the
        // movie.
        assertEquals(listOf("e1"), store.observeWatchedEpisodeKeys().first())
        assertEquals(listOf("m2"), store.observeWatchedMovieKeys().first())
    }
}
