/*
 * Tests the series v2 core below the UI. SeriesEpisodeRepository's loader fetches a series from
 * the server and then serves it from storage. ObservedQuery pages episodes_v2_core by offset and
 * is invalidated when the table changes, and SeriesMapper turns a TMDB show and its seasons into a
 * series detail. The repository and DAO come from the application component, so each test reads
 * the database it writes.
 */
package app.series2

import androidx.paging.PagingSource
import androidx.test.core.app.ApplicationProvider
import app.cache3.EpisodeEntity2
import app.data.query.ObservedQuery
import app.di.ApplicationComponent
import app.mapper.SeriesMapper
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbEpisode
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbSeasonDetails
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbTvShowDetails
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.XtreamRepository
import sqlquery.ChannelConfig
import xtream.XtreamStubServer
import java.io.File

/** The series v2 core: what loads a series into it, how its episodes are paged, how a TMDB show maps to a series. */
@RunWith(RobolectricTestRunner::class)
class SeriesCoreLoadTest {
    private val component = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent
    private val repository = component.seriesEpisodeRepositoryProvider.get() as SeriesEpisodeRepository

    /**
     * Builds an episode of series s9, season 1, with the given id and number; the other fields
     * stay null because these tests only order and page by number.
     */
    private fun episode(id: String, number: Int) =
        EpisodeEntity2(id, "s9", 1, number, "E$number", "mp4", null, null, null, null, null, null, null, null, null, null, null, null)

    @Test
    fun aSeriesIsFetchedOnceAndAnUnknownOneLoadsNothing() = runBlocking {
        val server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        (component.xtreamRepositoryProvider.get() as XtreamRepository).login(server.baseUrl, "demo", "demo123")
        // true means series 401's episodes were loaded, after which loadSeries returns the stored
        // episode 5101.
        assertTrue(repository.seriesLoader.ensureSeriesLoaded("401"))
        assertEquals(listOf("5101"), repository.loadSeries("401", 1, "5101", null).map { it.episodeId })
        // An id the server does not know yields false rather than an exception.
        assertFalse(repository.seriesLoader.ensureSeriesLoaded("999"))
        server.stop()
        // stored episodes need no server
        assertTrue(repository.seriesLoader.ensureSeriesLoaded("401"))
    }

    @Test
    fun episodesArePagedAndTheSourceFollowsTheTable() = runBlocking {
        val dao = repository.episodeDao
        // Three episodes of s9 numbered 1 to 3, which the query orders by episode_number.
        dao.insertEpisodes(listOf(episode("a", 1), episode("b", 2), episode("c", 3)))
        // ObservedQuery pages a raw SELECT: the lambda binds s9 to the placeholder, the query runs
        // on the DAO's database, and the source watches the episodes_v2_core table.
        val source = ObservedQuery(ChannelConfig("SELECT * FROM episodes_v2_core WHERE series_id = ? ORDER BY episode_number") {
            (it as androidx.sqlite.SQLiteStatement).bindText(1, "s9")
        }, dao, dao.database, arrayOf("episodes_v2_core"), 0)
        // A refresh with no key and load size 2 returns the first two rows, a and b. nextKey 2 is
        // where the next page starts, and itemsAfter 1 counts the remaining row, c.
        val page = source.load(PagingSource.LoadParams.Refresh(null, 2, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("a", "b"), page.data.map { it.episodeId })
        assertEquals(2 to 1, page.nextKey to page.itemsAfter)
        // the insert's own refresh may notify on Room's executor before the sync refresh: wait for either
        val invalidated = kotlinx.coroutines.CompletableDeferred<Unit>()
        source.registerInvalidatedCallback { invalidated.complete(Unit) }
        dao.insertEpisodes(listOf(episode("d", 4)))
        // refreshVersionsSync makes Room check for table changes now instead of on its own
        // schedule.
        component.appDatabaseProvider.get().let { (it as androidx.room.RoomDatabase).invalidationTracker.refreshVersionsSync() }
        kotlinx.coroutines.withTimeout(10_000) { invalidated.await() }
        // Paging replaces an invalid source with a new one, which is how a pager would come to see
        // episode d.
        assertTrue(source.invalid)
    }

    @Test
    fun aPageLoadedBeforeAMiddleRefreshEndsWhereThatPageBegins() = runBlocking {
        val dao = repository.episodeDao
        // Five episodes, a to e, numbered 1 to 5.
        dao.insertEpisodes(listOf("a", "b", "c", "d", "e").mapIndexed { i, id -> episode(id, i + 1) })
        val source = ObservedQuery(ChannelConfig("SELECT * FROM episodes_v2_core WHERE series_id = ? ORDER BY episode_number") {
            (it as androidx.sqlite.SQLiteStatement).bindText(1, "s9")
        }, dao, dao.database, arrayOf("episodes_v2_core"), 0)
        val page = source.load(PagingSource.LoadParams.Refresh(3, 6, false)) as PagingSource.LoadResult.Page
        // The prepend of 2 must end right before the refresh page's first row, so the two pages
        // join into b, c, d, e with no gap or repeat.
        val before = source.load(PagingSource.LoadParams.Prepend(page.prevKey!!, 2, false)) as PagingSource.LoadResult.Page
        assertEquals(listOf("b", "c", "d", "e"), (before.data + page.data).map { it.episodeId })
    }

    @Test
    fun aTmdbShowMapsToSeasonsFromOneWithRuntimesInSeconds() {
        // Season 0, Specials, must be dropped, leaving season 1 as the only season.
        val show = TmdbTvShowDetails(7, "Peak", "Rangers.", "/p.jpg", null, null)
        val seasons = listOf(
            TmdbSeasonDetails(null, 70, "Specials", 0, listOf(TmdbEpisode(700, "Extra", null, null, 1, 0, null, null, 10))),
            TmdbSeasonDetails(null, 71, "Season 1", 1, listOf(TmdbEpisode(711, "First", "Plot", "/e1.jpg", 1, 1, "2024-02-01", null, 48))),
        )
        val detail = SeriesMapper.toSeriesDetail(show, seasons)
        assertEquals(listOf("1"), detail.seasons!!.map { it.season_number })
        val first = detail.episodes!!.getValue("1").single()
        // The 48-minute runtime becomes 2880 seconds (48 × 60), and relative image paths get the
        // w500 image base URL prefixed.
        assertEquals(Triple("711", 2880, "https://image.tmdb.org/t/p/w500/e1.jpg"), Triple(first.id, first.info?.duration_secs, first.info?.movie_image))
        assertEquals("https://image.tmdb.org/t/p/w500/p.jpg", detail.info?.cover)
    }
}
