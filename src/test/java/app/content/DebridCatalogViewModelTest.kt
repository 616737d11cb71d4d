/*
 * Tests DebridCatalogViewModel against a TmdbStubServer that serves a JSON file. The view model is
 * wired from the app's Hilt component after the TMDB base URL and key are written to the
 * ServiceHosts preferences. One test checks a forced refresh after the server stops: it first
 * shows Refreshing with the old items, then Failed, still keeping them. A first load that fails
 * ends in ErrorState. The other test checks that ContinueWatchingRefresher puts a
 * continue_watching row ahead of the trending rows only while a debrid history entry exists.
 */
package app.content

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import api.ServiceHosts
import app.di.ApplicationComponent
import app.settings2.AddonRepository
import app.sources.VodRepository
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.SourceType
import kotlinx.coroutines.runBlocking
import prefs.LocalCache
import com.renvalor.debridxtreamiptv.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tmdbstub.TmdbStubServer
import java.io.File
import testing.waitFor

/**
 * The key the tests expect the TMDB server to accept; the failure case uses a different key.
 */
private const val TMDB_KEY = "local-tmdb-key"

/** The debrid catalog's load: rows from TMDB, and what a later failed refresh keeps or shows. */
@RunWith(RobolectricTestRunner::class)
class DebridCatalogViewModelTest {

    private fun viewModel(baseUrl: String, key: String): DebridCatalogViewModel {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        // commit writes synchronously, so the values are stored before the view model is built.
        app.getSharedPreferences(ServiceHosts.PREFS, Context.MODE_PRIVATE).edit()
            .putString(ServiceHosts.TMDB_BASE_URL, baseUrl).putString(ServiceHosts.TMDB_API_KEY, key).commit()
        // The repositories come from the application component so they carry its real wiring; the
        // providers return Any and are cast.
        val component = app.generatedComponent() as ApplicationComponent
        return DebridCatalogViewModel(component.vodRepositoryProvider.get() as VodRepository,
            component.addonRepositoryProvider.get() as AddonRepository)
    }

    @Test
    fun aFailedRefreshKeepsTheShownRowsAndAFirstFailureShowsTheError() {
        val tmdb = TmdbStubServer(File("../stubs/tmdb/tmdb-data.json")).start()
        val loaded = viewModel(tmdb.baseUrl + "3/", TMDB_KEY)
        loaded.refresh()
        // waitFor blocks until the asynchronous load has put a ContentState in place.
        waitFor { loaded.state.value is ContentState }
        val shown = (loaded.state.value as ContentState).items
        assertEquals(listOf("trending_movies", "trending_series"), shown.map { it.id })

        // With the server stopped, the next forced refresh cannot reach TMDB.
        tmdb.stop()
        loaded.refresh(force = true)
        // Checked right after refresh(force = true), before the request fails: the shown items
        // stay, marked Refreshing.
        assertEquals(ContentState(shown, LoadState.Refreshing), loaded.state.value)
        waitFor { (loaded.state.value as ContentState).loadState == LoadState.Failed }
        // After the failure the same items are still shown, only the load state changed.
        assertEquals(shown, (loaded.state.value as ContentState).items)

        // A refused key on a view model that has shown nothing yet gives ErrorState with the fixed
        // message instead of an empty catalog.
        val refused = viewModel(tmdb.baseUrl + "3/", "key")
        refused.refresh()
        waitFor { refused.state.value is ErrorState }
        assertEquals(ErrorState("Unable to load catalog. Check your connection and try again."), refused.state.value)
    }

    @Test
    fun theContinueWatchingRowFollowsTheDebridHistory() {
        val tmdb = TmdbStubServer(File("../stubs/tmdb/tmdb-data.json")).start()
        val vm = viewModel(tmdb.baseUrl + "3/", TMDB_KEY)
        vm.refresh()
        waitFor { vm.state.value is ContentState }
        val history = LocalCache(ApplicationProvider.getApplicationContext())
        // As the player saves a resolved debrid link: under its watch key, with the title's TMDB id.
        val watching = ContinueWatchingItem("MOVIE:${"e".repeat(40)}:Old Orchard:DEBRID", "Old Orchard", ContentType.MOVIE,
            position = 60_000, duration = 600_000, lastWatched = 1, sourceType = SourceType.DEBRID, tmdbId = "9003")
        history.saveContinueWatching(watching)
        // An IPTV entry stays out of the debrid row.
        history.saveContinueWatching(ContinueWatchingItem("301", "The Long Road", ContentType.MOVIE, lastWatched = 2))
        // Rebuilds the rows from the history; only the debrid entry appears, under its tmdbId 9003
        // rather than its watch key.
        runBlocking { ContinueWatchingRefresher.refresh(vm) }
        val rows = (vm.state.value as ContentState).rows
        assertEquals(listOf("continue_watching", "trending_movies", "trending_series"), rows.map { it.id })
        assertEquals(listOf("9003" to "Old Orchard"), rows[0].items.map { it.id to it.title })

        // Removing the entry drops the whole row rather than leaving it empty.
        history.removeContinueWatching(watching)
        runBlocking { ContinueWatchingRefresher.refresh(vm) }
        assertEquals(listOf("trending_movies", "trending_series"), (vm.state.value as ContentState).rows.map { it.id })
        tmdb.stop()
    }
}
