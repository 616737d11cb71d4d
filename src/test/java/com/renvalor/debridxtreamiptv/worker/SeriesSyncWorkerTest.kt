/*
 * Runs SeriesSyncWorker's doWork directly, without WorkManager, against a local Xtream stub server
 * and an in-memory Room database. The test builds an XtreamRepository from the database's DAOs and
 * signs it in, then has a local run helper assemble WorkerParameters for each input and call the
 * worker. The cases are a known series id, an unknown id and no input, and the database and server
 * are closed in finally.
 */
package com.renvalor.debridxtreamiptv.worker

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import app.cache2.ApiConfig
import app.cache2.FavoritesCache
import app.util2.AdultFilter
import com.google.common.util.concurrent.Futures
import com.renvalor.debridxtreamiptv.data.local.AppDatabase
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import memory.MemoryMonitor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.XtreamRepository
import xtream.XtreamStubServer

@RunWith(RobolectricTestRunner::class)
class SeriesSyncWorkerTest {

    @Test
    fun syncsTheGivenSeriesAndFailsWithoutOrForAnUnknownId() = runBlocking {
        val server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Main-thread queries are allowed because the test drives the repository from a
        // runBlocking call on the test thread.
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        try {
            // The repository is assembled by hand from the in-memory database's DAOs, so the
            // worker writes into this database and not the app's.
            val repo = XtreamRepository(
                context, ApiConfig(db.getCategoryDao(), db.getChannelDao()), db.getFavoriteDao(), db.getSearchHistoryDao(),
                db.getEpgDao(), db.getVodDao(), db.getQueryDao(), FavoritesCache(), MemoryMonitor.create(context),
                AdultFilter(context),
            )
            // Sign-in runs before any worker, so the worker's series lookup reaches the server
            // with a session.
            repo.login(server.baseUrl, "demo", "demo123")
            val executor = Executors.newSingleThreadExecutor()
            // Builds WorkerParameters by hand: a random id, the given input, no tags, attempt and
            // generation 0, a single-thread executor, a factory that creates no workers, and
            // progress and foreground updaters that complete at once.
            fun run(input: Data) = runBlocking {
                val params = WorkerParameters(
                    UUID.randomUUID(), input, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0, executor,
                    Dispatchers.Default, WorkManagerTaskExecutor(executor), object : WorkerFactory() {
                        override fun createWorker(c: Context, n: String, p: WorkerParameters) = null
                    },
                    { _, _, _ -> Futures.immediateFuture(null) }, { _, _, _ -> Futures.immediateFuture(null) },
                )
                // doWork is a suspend call here, so runBlocking returns its Result to the
                // assertion.
                SeriesSyncWorker(context, params, repo).doWork()
            }

            // On success the worker echoes the series id back as its output data.
            assertEquals(Result.success(workDataOf("series_id" to "401")), run(workDataOf("series_id" to "401")))
            assertEquals(Result.failure(), run(workDataOf("series_id" to "999999")))
            // Empty input carries no series_id and ends in failure, just as an id the server does
            // not know does.
            assertEquals(Result.failure(), run(Data.EMPTY))
        } finally {
            db.close()
            server.stop()
        }
    }
}
