/*
 * Builds SeriesSyncWorker, EpgSyncWorker and SeriesCachePruningWorker through the worker factory
 * from MainApplication's WorkManager configuration. Each worker's doWork is called once, and the
 * test then checks the Result and the rows left in the app database. A stub Xtream server, loaded
 * from the JSON fixture before each test and stopped after it, supplies series and guide data.
 * Credentials come from a repository login or from CredentialsPrefs. The app's generated
 * ApplicationComponent provides the repository, DAOs and database that the tests seed and query.
 */
package com.renvalor.debridxtreamiptv

import androidx.room.util.performBlocking
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import app.cache3.SeriesEntity2
import app.data.query.SeriesDao
import app.db.iptv.FavoriteDao
import app.di.ApplicationComponent
import app.settings2.CredentialsPrefs
import com.google.common.util.concurrent.Futures
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.features.seriesv2.worker.SeriesCachePruningWorker
import com.renvalor.debridxtreamiptv.worker.EpgSyncWorker
import com.renvalor.debridxtreamiptv.worker.SeriesSyncWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.XtreamRepository
import xtream.XtreamStubServer
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors

/** The three workers, each built by the worker factory MainApplication hands to WorkManager and run once. */
@RunWith(RobolectricTestRunner::class)
class WorkerFactoryTest {
    private lateinit var server: XtreamStubServer
    private lateinit var app: MainApplication
    private lateinit var component: ApplicationComponent

    @Before
    fun setUp() {
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        app = ApplicationProvider.getApplicationContext()
        component = app.generatedComponent() as ApplicationComponent
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Builds WorkerParameters by hand and calls doWork directly, returning the worker with its
     * Result. The parameters are a random id, the given input, no tags, run attempt 1 and
     * generation 0. A fresh single-thread executor serves as both the background and the task
     * executor, with Dispatchers.Default as the worker context. The progress and foreground
     * updaters are no-ops that return completed futures.
     */
    private fun run(workerClass: Class<*>, input: Data = Data.EMPTY): Pair<ListenableWorker, ListenableWorker.Result> {
        val factory = app.workManagerConfiguration.workerFactory
        val executor = Executors.newSingleThreadExecutor()
        val params = WorkerParameters(
            UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0, executor,
            Dispatchers.Default, WorkManagerTaskExecutor(executor), factory, { _, _, _ -> Futures.immediateVoidFuture() }, { _, _, _ -> Futures.immediateVoidFuture() },
        )
        // The !! fails the test if the factory returns null for this class name, and the assertion
        // below fails it if another class came back.
        val worker = factory.createWorker(app, workerClass.name, params)!!
        assertEquals(workerClass, worker.javaClass)
        // doWork is called straight rather than through startWork, so every worker tested here
        // must be a CoroutineWorker or this cast throws.
        return worker to runBlocking { (worker as androidx.work.CoroutineWorker).doWork() }
    }

    /**
     * Runs a single-value query with text bindings on the app database and returns the first
     * column of its first row as a Long; the tests use it for COUNT(*).
     */
    private fun count(sql: String, vararg args: String): Long {
        val db = component.appDatabaseProvider.get() as AppDatabase
        // The query runs on Dispatchers.IO, off the test thread.
        return runBlocking(Dispatchers.IO) { performBlocking(db, true, false) { conn ->
            conn.prepare(sql).use { st ->
                args.forEachIndexed { i, a -> st.bindText(i + 1, a) }
                // The single step moves to the one row that a COUNT(*) query returns.
                st.step()
                st.getLong(0)
            }
        } }
    }

    @Test
    fun seriesSyncWorkerStoresTheSeriesItIsGiven() {
        val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
        // Signs the repository in to the stub server so the worker has an account to fetch series
        // 401 with.
        runBlocking { repository.login(server.baseUrl, "demo", "demo123") }

        val (_, result) = run(SeriesSyncWorker::class.java, workDataOf("series_id" to "401"))

        // On success the worker hands its series_id input back as output data.
        assertEquals(ListenableWorker.Result.success(workDataOf("series_id" to "401")), result)
        // One series_v2 row and at least one episode row for 401 show that both the series and its
        // episodes were written.
        assertEquals(1L, count("SELECT COUNT(*) FROM series_v2 WHERE seriesId = ?", "401"))
        assertTrue(count("SELECT COUNT(*) FROM episodes WHERE seriesId = ?", "401") > 0)
    }

    @Test
    fun seriesSyncWorkerWithoutASeriesIdFails() {
        // With Data.EMPTY there is no series_id, and the expected result is a plain failure with
        // no output data.
        assertEquals(ListenableWorker.Result.failure(), run(SeriesSyncWorker::class.java).second)
    }

    @Test
    fun epgSyncWorkerLoadsTheGuideOfTheStoredAccount() {
        // Stores the account in CredentialsPrefs, the place this test expects the EPG worker to
        // read it from.
        CredentialsPrefs(app).save(server.baseUrl, "demo", "demo123")

        val (_, result) = run(EpgSyncWorker::class.java)

        assertTrue(result is ListenableWorker.Result.Success)
        // The worker reports its stored programme count under the programmes key; 0 is only the
        // fallback when the key is absent.
        val programmes = result.outputData.getInt("programmes", 0)
        assertTrue(programmes > 0)
        assertTrue(count("SELECT COUNT(*) FROM epg") > 0)
    }

    @Test
    fun epgSyncWorkerWithoutAnAccountFails() {
        // Nothing has been saved to CredentialsPrefs in this test, so the worker has no account
        // and must fail.
        assertEquals(ListenableWorker.Result.failure(), run(EpgSyncWorker::class.java).second)
    }

    @Test
    fun pruningWorkerDropsStaleSeriesExceptFavourites() {
        val seriesDao = component.seriesDaoProvider.get() as SeriesDao
        val favoriteDao = component.favoriteDaoProvider.get() as FavoriteDao
        // Series 1 and 2 get cachedAt 0 so they count as stale, while 3 keeps the default and is
        // expected to stay. Series 1 is also a series favourite, so 2 is the only one that should
        // go.
        runBlocking {
            seriesDao.insertSeries(listOf(
                SeriesEntity2("1", "Old and followed", cachedAt = 0L),
                SeriesEntity2("2", "Old", cachedAt = 0L),
                SeriesEntity2("3", "Fresh"),
            ))
            // The favourite matches series 1 through streamId "1" and type "series".
            favoriteDao.insertFavorite(FavoriteEntity(streamId = "1", type = "series", name = "Old and followed"))
        }

        val (_, result) = run(SeriesCachePruningWorker::class.java)

        assertEquals(ListenableWorker.Result.success(), result)
        runBlocking {
            assertTrue(seriesDao.getSeriesById("1") != null)
            assertEquals(null, seriesDao.getSeriesById("2"))
            assertTrue(seriesDao.getSeriesById("3") != null)
        }
    }
}
