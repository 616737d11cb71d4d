package app.db.iptv

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import dao.WatchedStateDao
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
    private val store: WatchedStateDao = db.getWatchedStateDao()

    @After
    fun close() = db.close()

    @Test
    fun watchedStateIsSetAndObserved() = runBlocking {
        val flow = store.observeWatchedState("movie:5")
        assertNull(flow.first())
        store.insert(WatchedStateEntity(identityKey = "movie:5", contentType = "MOVIE", progressMs = 1000, durationMs = 5000))
        assertEquals(1000L, flow.first()!!.progressMs)
        // a second write replaces the row of the same key
        store.insert(WatchedStateEntity(identityKey = "movie:5", contentType = "MOVIE", isWatched = true, progressMs = 5000, durationMs = 5000))
        assertEquals(true, store.getByIdentityKey("movie:5")!!.isWatched)
    }

    @Test
    fun clearingASourceLeavesTheOthers() = runBlocking {
        store.insert(WatchedStateEntity(identityKey = "a", contentType = "MOVIE", source = "xtream"))
        store.insert(WatchedStateEntity(identityKey = "b", contentType = "MOVIE", source = "debrid"))
        db.getWatchedStateDao().setWatchedState("xtream")
        assertNull(store.getByIdentityKey("a"))
        assertEquals("debrid", store.getByIdentityKey("b")!!.source)
    }
}
