/*
 * Fetches the Xtream repository from the application's generated component, gives it the
 * credentials and runs the initial sync to completion on the calling thread. Only then is the
 * activity built and switched to the requested tab, so the tab is first shown after the sync has
 * finished.
 */
package testing

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.di.ApplicationComponent
import app.dispatch2.LicenseManager
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import repository.XtreamRepository
import com.renvalor.debridxtreamiptv.data.model.SyncType

/** Signs in to the Xtream stand-in at [baseUrl], runs the initial sync, and opens MainActivity on [tab]. */
fun openSyncedMain(baseUrl: String, tab: String): MainActivity {
    val app = ApplicationProvider.getApplicationContext<MainApplication>()
    val repository = (app.generatedComponent() as ApplicationComponent).xtreamRepositoryProvider.get() as XtreamRepository
    repository.setCredentials(baseUrl, "demo", "demo123")
    runBlocking { repository.getSyncCoordinator().sync(SyncType.INITIAL, true) }
    LicenseManager.instance = null
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    main.navigateToTab(tab)
    // Runs the main-thread work that the tab switch posted, so the tab is in place before the
    // activity is returned.
    shadowOf(Looper.getMainLooper()).idle()
    return main
}
