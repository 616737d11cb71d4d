/*
 * Runs StreamLoader, the guide's view model, over an in-memory Room database filled by a real
 * login and sync against a local XtreamStubServer. Before each test, setUp builds the repository
 * from the database's DAOs, then logs in, syncs the catalogue and syncs the guide, in that order.
 * Each test builds a loader, and settle waits for the loader's asynchronous load to end before the
 * state is read. The server and database are stopped and closed after each test.
 */
package app.guide

import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.cache2.ApiConfig
import app.cache2.FavoritesCache
import app.util2.AdultFilter
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import com.renvalor.debridxtreamiptv.data.model.SyncType
import kotlinx.coroutines.runBlocking
import memory.MemoryMonitor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import repository.XtreamRepository
import xtream.XtreamStubServer
import java.io.File

/** The guide's view model over a synced catalogue and XMLTV guide from the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class StreamLoaderTest {
    private lateinit var server: XtreamStubServer
    private lateinit var db: AppDatabase
    private lateinit var repo: XtreamRepository

    @Before
    fun setUp() {
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Main-thread queries are allowed so that DAO calls made on the test's main thread do not
        // throw.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        repo = XtreamRepository(
            context, ApiConfig(db.getCategoryDao(), db.getChannelDao()), db.getFavoriteDao(), db.getSearchHistoryDao(),
            db.getEpgDao(), db.getVodDao(), db.getQueryDao(), FavoritesCache(), MemoryMonitor.create(context),
            AdultFilter(context),
        )
        // Blocks until login, catalogue sync and guide sync have all finished, so a loader built
        // in a test reads a filled database.
        runBlocking {
            repo.login(server.baseUrl, "demo", "demo123")
            repo.getSyncCoordinator().sync(SyncType.INITIAL, force = true)
            repo.epgRepository.sync()
        }
    }

    @After
    fun tearDown() {
        server.stop()
        db.close()
    }

    /**
     * Polls until the loader stops loading or 10 seconds pass; on timeout it returns without
     * failing and leaves the failure to the assertions.
     */
    private fun settle(loader: StreamLoader) {
        val end = System.currentTimeMillis() + 10_000
        do {
            // Idling runs the work posted to the main looper, and the sleep gives background work
            // time to post its results.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (loader.state.value.isLoading && System.currentTimeMillis() < end)
    }

    @Test
    fun theGuideShowsEveryChannelWithTodaysProgrammesAndACategoryNarrowsIt() {
        val loader = StreamLoader(repo, db.getEpgDao(), ApplicationProvider.getApplicationContext())
        settle(loader)
        var state = loader.state.value
        // Each category carries its channel count: two News channels, one Sports and one Adults.
        assertEquals(listOf(GuideCategory("1", "News", 2), GuideCategory("2", "Sports", 1), GuideCategory("3", "Adults", 1)), state.categories)
        assertEquals("all", state.selectedCategoryId)
        assertEquals(listOf("News One", "News Two", "Sport Live", "Velvet Lounge"), state.channels.map { it.name })
        // Yesterday's bulletin lies before today's window.
        assertEquals(listOf("Morning Bulletin", "Business Hour"), state.channels[0].programs.map { it.title })
        // nowMs comes from the state, so the programme on air is judged at the loader's own clock.
        assertEquals("Morning Bulletin", state.channels[0].findProgram(state.nowMs)?.title)

        // Narrowing to category "2" starts another load, so settle is needed again before the
        // state is read.
        loader.selectCategory("2")
        settle(loader)
        state = loader.state.value
        assertEquals(listOf("Sport Live"), state.channels.map { it.name })
        assertEquals("Match of the Day", state.channels[0].findProgram(state.nowMs)?.title)
    }
}
