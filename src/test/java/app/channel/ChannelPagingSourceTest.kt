/*
 * Tests ChannelPagingSource over an XtreamRepository logged in to an XtreamStubServer that serves
 * a JSON file, with an in-memory Room database. A refresh load is asked of a source for category
 * 1. The page size caps the result, and after a forced initial sync a search term also brings in a
 * match from another category.
 */
package app.channel

import android.content.Context
import androidx.paging.PagingSource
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
import repository.XtreamRepository
import xtream.XtreamStubServer
import java.io.File

/** Live channels paged by category from the stand-in server, and the search across categories. */
@RunWith(RobolectricTestRunner::class)
class ChannelPagingSourceTest {
    private lateinit var server: XtreamStubServer
    private lateinit var db: AppDatabase
    private lateinit var repo: XtreamRepository

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port; the server's baseUrl is then used for login.
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // allowMainThreadQueries lets the runBlocking calls made on the test thread use the
        // database.
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        repo = XtreamRepository(
            context, ApiConfig(db.getCategoryDao(), db.getChannelDao()), db.getFavoriteDao(), db.getSearchHistoryDao(),
            db.getEpgDao(), db.getVodDao(), db.getQueryDao(), FavoritesCache(), MemoryMonitor.create(context),
            AdultFilter(context),
        )
        // Every test starts logged in, since the paging source reads through the repository.
        runBlocking { repo.login(server.baseUrl, "demo", "demo123") }
    }

    @After
    fun tearDown() {
        // Stopped and closed after each test, so each test gets its own server and database.
        server.stop()
        db.close()
    }

    private fun names(source: ChannelPagingSource, size: Int = 20): List<String?> = runBlocking {
        // A Refresh with a null key loads the first page; if an error result comes back instead,
        // the cast throws and the test fails.
        val page = source.load(PagingSource.LoadParams.Refresh(null, size, false)) as PagingSource.LoadResult.Page
        page.data.map { it.name }
    }

    @Test
    fun aCategoryPagesItsChannelsAndASearchAddsMatchesOfOtherCategories() {
        assertEquals(listOf("News One", "News Two"), names(ChannelPagingSource(repo, "1", "")))
        // With size 1 only the first channel comes back, so the load honours loadSize.
        assertEquals(listOf("News One"), names(ChannelPagingSource(repo, "1", ""), size = 1))

        // The cross-category search is only checked after a forced initial sync has filled the
        // local tables.
        runBlocking { repo.getSyncCoordinator().sync(SyncType.INITIAL, force = true) }
        // Category 1 searched with 'sport' yields Sport Live, which is not among category 1's
        // channels above.
        assertEquals(listOf("Sport Live"), names(ChannelPagingSource(repo, "1", "sport")))
    }
}
