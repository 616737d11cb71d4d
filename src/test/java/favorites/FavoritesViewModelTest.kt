/*
 * Checks that FavoritesViewModel's state picks up favourites already stored in an in-memory Room
 * database, through an XtreamRepository built from that database's DAOs. The view model collects
 * on the main looper, which Robolectric does not run by itself, so the test idles the looper in a
 * polling loop until two favourites appear and then checks their order.
 */
package favorites

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.cache2.ApiConfig
import app.cache2.FavoritesCache
import app.util2.AdultFilter
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import memory.MemoryMonitor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import repository.XtreamRepository

@RunWith(RobolectricTestRunner::class)
class FavoritesViewModelTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A new in-memory database is made for each test instance and closed after the test.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()

    @After
    fun close() = db.close()

    @Test
    fun theScreenStateLoadsTheStoredFavourites() = runBlocking {
        // The movie is inserted before the live channel, so the expected order below comes from
        // the loading order and not from insertion order.
        db.getFavoriteDao().insertFavorite(FavoriteEntity(streamId = "20", type = "vod", name = "Film"))
        db.getFavoriteDao().insertFavorite(FavoriteEntity(streamId = "10", type = "live", name = "News"))
        val repository = XtreamRepository(
            context, ApiConfig(db.getCategoryDao(), db.getChannelDao()), db.getFavoriteDao(), db.getSearchHistoryDao(),
            db.getEpgDao(), db.getVodDao(), db.getQueryDao(), FavoritesCache(), MemoryMonitor.create(context),
            AdultFilter(context),
        )
        val viewModel = FavoritesViewModel(repository)
        // the view model collects on the main looper, which the test runs by hand
        val state = withTimeout(10_000) {
            // Each pass runs pending main-looper work and then waits 20 ms; withTimeout fails the
            // test if two favourites have not appeared within 10 seconds.
            while (viewModel.state.value.favorites.size < 2) {
                ShadowLooper.idleMainLooper()
                delay(20)
            }
            viewModel.state.value
        }
        // live favourites first, then movies
        assertEquals(listOf("10", "20"), state.favorites.map { it.streamId })
    }
}
