/*
 * Drives the phone live tab of MainActivity on a portrait layout against a local XtreamStubServer.
 * setUp logs in and syncs the catalogue and the guide through the app's own repository from the
 * dependency graph. It then starts the activity, saves the account and opens the live route, so
 * each test begins on that tab with data in place. list measures and lays out a RecyclerView
 * before its children are read, and texts reads one TextView from every laid-out row. Most checks
 * go through waitFor, because lists and the guide fill asynchronously.
 */
package app.guide2

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.ApplicationComponent
import app.dispatch2.LicenseManager
import app.settings2.CredentialsPrefs
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.model.SyncType
import com.renvalor.debridxtreamiptv.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import repository.XtreamRepository
import testing.clearEpgCache
import testing.waitFor
import xtream.XtreamStubServer
import java.io.File

/** The phone's live tab (MainActivity's live route on a touch layout) over the Xtream stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port")
class LiveTvFragmentTest {
    /**
     * Started in setUp and stopped in tearDown, once per test.
     */
    private lateinit var server: XtreamStubServer
    private lateinit var shell: MainActivity

    @Before
    fun setUp() {
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        val component = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent
        val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
        runBlocking {
            repository.login(server.baseUrl, "demo", "demo123")
            repository.getSyncCoordinator().sync(SyncType.INITIAL, force = true)
            repository.epgRepository.sync()
        }
        // Cleared before the activity starts so that no licence manager instance left by an
        // earlier test reaches it.
        LicenseManager.instance = null
        clearEpgCache()
        shell = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The credentials go to prefs after the activity is set up and before the live route
        // opens.
        CredentialsPrefs(shell).save(server.baseUrl, "demo", "demo123")
        // Idling after navigation runs the fragment transaction, so the live tab's views exist
        // when the test looks them up.
        shell.navigateToTab("live")
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The list is measured and laid out at 1080 by 1800 so it has child views to read; texts
     * relies on this pass.
     */
    private fun list(id: Int): RecyclerView = shell.findViewById<RecyclerView>(id).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1800)
    }

    /**
     * Reads the given TextView from every child, in list order, after a fresh layout.
     */
    private fun texts(listId: Int, id: Int) = list(listId).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(id).text.toString() } }

    @Test
    fun listsACategorysChannelsAndOpensAChannelsGuideOnToday() {
        // waitFor repeats the layout pass until the first category's two channels appear.
        waitFor { texts(R.id.phone_live_channels, R.id.phone_ch_name) == listOf("News One", "News Two") }
        assertEquals("News", shell.findViewById<TextView>(R.id.phone_live_category_name).text.toString())

        // The category's name opens the categories sheet; Sports lists its channel.
        shell.findViewById<View>(R.id.phone_live_category_name).performClick()
        // The latest dialog is the categories sheet that the click just opened.
        val sheet = ShadowDialog.getLatestDialog()
        val categories = sheet.findViewById<RecyclerView>(R.id.phone_sheet_list).apply {
            // The height is AT_MOST 1200, so the sheet's list takes only the height its rows need.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST))
            layout(0, 0, 1080, 1200)
        }
        // Favorites follows the server's three categories, and index 1 is Sports.
        assertEquals(listOf("News", "Sports", "Adults", "Favorites"), (0 until categories.childCount).map { categories.getChildAt(it).findViewById<TextView>(R.id.phone_cat_name).text.toString() })
        categories.getChildAt(1).performClick()
        // Picking Sports reloads the channel list down to its one channel.
        waitFor { texts(R.id.phone_live_channels, R.id.phone_ch_name) == listOf("Sport Live") }
        // The programme on air arrives from the guide table and the row shows it.
        waitFor { texts(R.id.phone_live_channels, R.id.phone_ch_now).first().endsWith("Match of the Day") }

        // A tap on the row's on-air text opens that channel's guide page.
        list(R.id.phone_live_channels).getChildAt(0).findViewById<View>(R.id.phone_ch_now).performClick()
        waitFor { shell.findViewById<TextView>(R.id.phone_guide_channel)?.text?.toString() == "Sport Live" }
        // The guide page's list fills asynchronously, so its titles are polled.
        waitFor { texts(R.id.phone_guide_list, R.id.phone_pg_title) == listOf("Match of the Day") }
        assertEquals(shell.getString(R.string.phone_today), shell.findViewById<TextView>(R.id.phone_guide_day).text.toString())
        // There is one badge for one programme: today's only programme is the one on air.
        assertEquals(listOf(shell.getString(R.string.phone_now_badge)), texts(R.id.phone_guide_list, R.id.phone_pg_badge))

        // The star makes the channel a live favourite.
        shell.findViewById<View>(R.id.phone_guide_star).performClick()
        // The repository is taken from the application's graph, so it reads the same database the
        // activity writes.
        val favorites = (ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent).xtreamRepositoryProvider.get() as XtreamRepository
        // The star's write is asynchronous, so the DAO is polled until it reports a favourite for
        // 201.
        waitFor { runBlocking { favorites.favoritesDao.findFavorite("201") } }

        // The next day has nothing from the stand-in: the empty label shows.
        shell.findViewById<View>(R.id.phone_guide_next_day).performClick()
        // The next-day button changes the day label at once, with no wait.
        assertEquals(shell.getString(R.string.c_tomorrow), shell.findViewById<TextView>(R.id.phone_guide_day).text.toString())
        // The server has no programmes for tomorrow, so the empty label shows.
        assertEquals(View.VISIBLE, shell.findViewById<View>(R.id.phone_guide_empty).visibility)
    }
}
