package app.content

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import api.ServiceHosts
import app.di.ApplicationComponent
import app.settings2.AddonRepository
import app.sources.VodRepository
import com.renvalor.debridxtreamiptv.MainApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tmdbstub.TmdbStubServer
import java.io.File
import testing.waitFor

private const val TMDB_KEY = "local-tmdb-key"

/** The debrid catalog's load: rows from TMDB, and what a later failed refresh keeps or shows. */
@RunWith(RobolectricTestRunner::class)
class DebridCatalogViewModelTest {

    private fun viewModel(baseUrl: String, key: String): DebridCatalogViewModel {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        app.getSharedPreferences(ServiceHosts.PREFS, Context.MODE_PRIVATE).edit()
            .putString(ServiceHosts.TMDB_BASE_URL, baseUrl).putString(ServiceHosts.TMDB_API_KEY, key).commit()
        val component = app.generatedComponent() as ApplicationComponent
        return DebridCatalogViewModel(component.vodRepositoryProvider.get() as VodRepository,
            component.addonRepositoryProvider.get() as AddonRepository)
    }

    @Test
    fun aFailedRefreshKeepsTheShownRowsAndAFirstFailureShowsTheError() {
        val tmdb = TmdbStubServer(File("../stubs/tmdb/tmdb-data.json")).start()
        val loaded = viewModel(tmdb.baseUrl + "3/", TMDB_KEY)
        loaded.refresh()
        waitFor { loaded.state.value is ContentState }
        val shown = (loaded.state.value as ContentState).items
        assertEquals(listOf("trending_movies", "trending_series"), shown.map { it.id })

        tmdb.stop()
        loaded.refresh(force = true)
        assertEquals(ContentState(shown, LoadState.Refreshing), loaded.state.value)
        waitFor { (loaded.state.value as ContentState).loadState == LoadState.Failed }
        assertEquals(shown, (loaded.state.value as ContentState).items)

        val refused = viewModel(tmdb.baseUrl + "3/", "key")
        refused.refresh()
        waitFor { refused.state.value is ErrorState }
        assertEquals(ErrorState("Unable to load catalog. Check your connection and try again."), refused.state.value)
    }
}
