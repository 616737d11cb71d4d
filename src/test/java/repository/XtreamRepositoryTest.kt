/*
 * Tests XtreamRepository against a local Xtream stub server and an in-memory Room database, both
 * rebuilt for each test in setUp and closed in tearDown. count runs a raw single-value SQL query
 * so the tests can check what sign-in, catalogue sync, series info, EPG refresh and favourites
 * leave in the database. Several tests stop the server partway through to show which calls then
 * reuse stored data and which fail. Tests that reach the server call signIn first, because the
 * repository needs a session before it can build request URLs.
 */
package repository

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.cache2.ApiConfig
import app.cache2.FavoritesCache
import app.db.iptv.CastMember
import app.result.Error
import app.result.ResultSuccess
import app.util2.AdultFilter
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.IptvCache
import com.renvalor.debridxtreamiptv.data.model.SyncProgress
import com.renvalor.debridxtreamiptv.data.model.SyncState
import com.renvalor.debridxtreamiptv.data.model.SyncType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import memory.MemoryMonitor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import xtream.XtreamStubServer
import java.io.File

/** The Xtream repository against the stand-in server on a free local port. */
@RunWith(RobolectricTestRunner::class)
class XtreamRepositoryTest {
    private lateinit var server: XtreamStubServer
    private lateinit var db: AppDatabase
    /**
     * Assigned in setUp before every test, so each test starts with a new server, database and
     * repository.
     */
    private lateinit var repo: XtreamRepository

    @Before
    fun setUp() {
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        repo = XtreamRepository(
            context, ApiConfig(db.getCategoryDao(), db.getChannelDao()), db.getFavoriteDao(), db.getSearchHistoryDao(),
            db.getEpgDao(), db.getVodDao(), db.getQueryDao(), FavoritesCache(), MemoryMonitor.create(context),
            AdultFilter(context),
        )
    }

    @After
    fun tearDown() {
        server.stop()
        db.close()
    }

    /**
     * Runs the query read-only and outside a transaction through Room's blocking helper, steps to
     * the first row and returns its first column, for example the 4 from COUNT(*) over channels.
     */
    private fun count(sql: String): Long = androidx.room.util.performBlocking(db, true, false) { conn ->
        conn.prepare(sql).use { st -> st.step(); st.getLong(0) }
    }

    private fun signIn() = runBlocking { repo.login(server.baseUrl, "demo", "demo123") }

    @Test
    fun signInKeepsTheSessionAndAWrongPasswordIsRefused() = runBlocking {
        // A wrong password returns Error and leaves no API service in the session.
        val refused = repo.login(server.baseUrl, "demo", "wrong")
        assertTrue(refused is Error)
        assertNull(repo.sessionInfo.apiService)

        assertTrue(signIn() is ResultSuccess<*>)
        assertEquals("demo", repo.sessionInfo.username)
        assertEquals(1924992000L, repo.fetchAccountExpiry("demo", "demo123"))
    }

    @Test
    fun anAddressWithoutSchemeFailsTheSignInWithoutASession() = runBlocking {
        assertTrue(repo.login(server.baseUrl.removePrefix("http://"), "demo", "demo123") is Error)
        assertNull(repo.sessionInfo.apiService)
    }

    @Test
    fun catalogueSyncFillsTheDatabaseReportsProgressAndIsSkippedWhileFresh() = runBlocking {
        signIn()
        val seen = ArrayList<SyncProgress>()
        val sync = repo.getSyncCoordinator()
        // The collector starts before the sync, and yield lets it subscribe first; the second
        // yield lets it take the final emission before it is cancelled.
        val collector = launch { sync.syncProgress.collect { seen.add(it) } }
        yield()
        val result = sync.sync(SyncType.INITIAL, force = false)
        yield()
        collector.cancel()

        assertTrue(result is ResultSuccess<*>)
        assertEquals(3, count("SELECT COUNT(*) FROM categories WHERE type = 'live'"))
        assertEquals(3, count("SELECT COUNT(*) FROM categories WHERE type = 'vod'"))
        assertEquals(1, count("SELECT COUNT(*) FROM categories WHERE type = 'series'"))
        assertEquals(4, count("SELECT COUNT(*) FROM channels"))
        assertEquals(3, count("SELECT COUNT(*) FROM vod_v2"))
        assertEquals(1, count("SELECT COUNT(*) FROM series_v2"))
        assertTrue(repo.hasCachedContent())
        val last = seen.last()
        assertEquals(SyncState.SUCCESS, last.state)
        assertEquals(100, last.percent)
        assertEquals(listOf(4, 3, 1), listOf(last.liveCount, last.vodCount, last.seriesCount))
        // At least one update in between came with RUNNING and a percentage strictly between 0 and
        // 100.
        assertTrue(seen.any { it.state == SyncState.RUNNING && it.percent in 1..99 })

        // Within six hours the stored catalogue is kept: a stopped server is not asked again.
        server.stop()
        assertTrue(sync.sync(SyncType.BACKGROUND, force = false) is ResultSuccess<*>)
        // force = true skips the freshness check and contacts the stopped server, which fails and
        // sets the progress state to ERROR while the stored rows stay.
        assertTrue(sync.sync(SyncType.BACKGROUND, force = true) is Error)
        assertEquals(SyncState.ERROR, sync.syncProgress.value.state)
        assertEquals(4, count("SELECT COUNT(*) FROM channels"))
    }

    @Test
    fun afterARestartTheFreshCatalogueComesFromItsFileNotTheServer() = runBlocking {
        signIn()
        assertTrue(repo.getSyncCoordinator().sync(SyncType.INITIAL, force = false) is ResultSuccess<*>)
        val context = ApplicationProvider.getApplicationContext<Context>()
        // A successful sync writes the catalogue to iptv_cache.json in the app's files directory.
        assertTrue(File(context.filesDir, "iptv_cache.json").exists())

        server.stop()
        val restarted = XtreamRepository(
            context, ApiConfig(db.getCategoryDao(), db.getChannelDao()), db.getFavoriteDao(), db.getSearchHistoryDao(),
            db.getEpgDao(), db.getVodDao(), db.getQueryDao(), FavoritesCache(), MemoryMonitor.create(context),
            AdultFilter(context),
        )
        // setCredentials makes no network call, unlike login, so the restarted repository can be
        // set up while the server is down; its sync result must then come from the file.
        restarted.setCredentials(server.baseUrl, "demo", "demo123")
        val result = restarted.getSyncCoordinator().sync(SyncType.INITIAL, force = false)
        // 4 live streams, matching the channel count stored by the first repository.
        assertEquals(4, ((result as ResultSuccess<*>).value as IptvCache).live!!.streams.size)
    }

    @Test
    fun seriesInfoStoresSeasonsAndEpisodes() = runBlocking {
        signIn()
        // syncSeriesDetail fetches series 401, stores its seasons and episodes, and returns the
        // parsed detail.
        val detail = repo.syncSeriesDetail("401")

        assertNotNull(detail)
        assertEquals("Harbour Lights", detail!!.info?.name)
        assertEquals(2, count("SELECT COUNT(*) FROM seasons WHERE seriesId = '401'"))
        assertEquals(3, count("SELECT COUNT(*) FROM episodes WHERE seriesId = '401'"))
        // Of the three stored episodes, two are in season 1.
        assertEquals(2, count("SELECT COUNT(*) FROM episodes WHERE seriesId = '401' AND seasonNumber = 1"))
        // An episode whose info is an empty array still stores, without details.
        assertNull(detail.episodes!!["2"]!!.single().info)
    }

    @Test
    fun vodInfoGivesDetailsAndStreamData() = runBlocking {
        signIn()
        val info = repo.getVodInfo("301")

        assertEquals("Two brothers cross a continent.", info?.info?.plot)
        assertEquals("mp4", info?.movie_data?.container_extension)
        assertEquals("301", info?.movie_data?.stream_id)
    }

    @Test
    fun shortEpgGivesTheChannelsNextProgrammesAndRefreshStoresThem() = runBlocking {
        signIn()
        // getShortEpg returns an ApiResult; the cast reads the program list out of its success
        // case.
        val programs = (repo.getShortEpg("101", "news.one") as result.ApiResult.ResultSuccess).value
        assertEquals(listOf("Morning Bulletin", "Business Hour"), programs.map { it.title })
        assertEquals("Headlines & weather.", programs[0].description)
        assertTrue(programs.all { it.channelId == "news.one" })

        // A forced initial sync fills the repository's cache, and the first live stream from it is
        // handed to refreshEpg.
        val stream = repo.getSyncCoordinator().let { it.sync(SyncType.INITIAL, true); it.cache!!.live!!.streams.first() }
        repo.refreshEpg("101", stream)
        assertEquals(2, count("SELECT COUNT(*) FROM epg WHERE channelId = 'news.one'"))
    }

    @Test
    fun xmltvSyncStoresTheGuideReplacesTheOlderGenerationAndPurgesOldProgrammes() = runBlocking {
        signIn()
        val now = System.currentTimeMillis()
        // A row titled Stale, still on air for one more minute, is seeded before the sync; the
        // assertions below show the sync removes it.
        repo.epgDao.insertAll(listOf(EpgEntity(0, "news.one", now, now + 60_000, "Stale", null, null, 1L)))

        // Two merged upstream guides: two <?xml declarations in one feed.
        val parsed = repo.epgRepository.sync(batchSize = 2)

        // Six programmes are parsed, and five are stored: the only other one missing, Yesterday's
        // Bulletin, is purged as old (the '' escapes the quote in SQL).
        assertEquals(6, parsed)
        assertEquals(0, count("SELECT COUNT(*) FROM epg WHERE title = 'Stale'"))
        assertEquals(0, count("SELECT COUNT(*) FROM epg WHERE title = 'Yesterday''s Bulletin'"))
        assertEquals(5, count("SELECT COUNT(*) FROM epg"))
        // Only programmes running at this moment are returned, one for each of the three channels.
        val onAir = repo.epgDao.getCurrentPrograms(listOf("news.one", "news.two", "sport.live"), System.currentTimeMillis())
        assertEquals(setOf("Morning Bulletin", "World Report", "Match of the Day"), onAir.map { it.title }.toSet())
    }

    @Test
    fun favouritesAreAddedAndRemovedThroughTheStore() = runBlocking {
        // No sign-in is needed here; these two calls add a movie and a channel as favourites.
        repo.startSyncJob("301", "vod", "The Long Road", null)
        repo.startSyncJob("101", "live", "News One", null)
        // The live channel comes first although it was added second.
        assertEquals(listOf("101", "301"), repo.getFavoriteItems().first().map { it.streamId })

        // Removes movie 301, so the vod favourites list becomes empty.
        repo.refreshFavorites("301")
        assertEquals(emptyList<String>(), repo.observeFavorites("vod").first().map { it.streamId })
    }

    @Test
    fun streamUrlsOfEachKindPlayFromTheServer() {
        signIn()
        val http = OkHttpClient()
        val urls = mapOf(
            repo.buildStreamUrl(ContentType.LIVE_TV, "101", null) to "/live/demo/demo123/101.ts",
            repo.buildStreamUrl(ContentType.MOVIE, "302", "mkv") to "/movie/demo/demo123/302.mkv",
            repo.buildStreamUrl(ContentType.EPISODE, "5001", "mp4") to "/series/demo/demo123/5001.mp4",
        )
        for ((url, path) in urls) {
            // baseUrl ends with a slash and each path starts with one, so trimEnd keeps a single
            // slash between them.
            assertEquals(server.baseUrl.trimEnd('/') + path, url)
            // Each URL is fetched, and the server must answer 200 with a non-empty body.
            http.newCall(Request.Builder().url(url!!).build()).execute().use { response ->
                assertEquals(200, response.code)
                assertTrue(response.body!!.bytes().isNotEmpty())
            }
        }
    }

    @Test
    fun aServerDownFailsTheSignInAndTheGuideSyncKeepsTheStoredGuide() = runBlocking {
        signIn()
        // A first sync while the server is up stores a guide, whose row count the failed sync must
        // leave unchanged.
        repo.epgRepository.sync()
        val stored = count("SELECT COUNT(*) FROM epg")
        server.stop()

        // With the server stopped, syncEpg returns Error and leaves the stored rows in place, and
        // a new login also fails.
        assertTrue(repo.epgRepository.syncEpg() is Error)
        assertEquals(stored, count("SELECT COUNT(*) FROM epg"))
        assertTrue(repo.login(server.baseUrl, "demo", "demo123") is Error)
    }
}
