package app.home

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.ApplicationComponent
import app.dispatch2.LicenseManager
import app.live.PlayerHolder
import app.settings.LoadJob
import app.movie.detail.VodBrowseFragment
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.SyncType
import com.renvalor.debridxtreamiptv.ui.MainActivity
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import prefs.LocalCache
import repository.XtreamRepository
import testing.waitFor
import xtream.XtreamStubServer
import java.io.File

/** The phone home (no D-pad) in MainActivity, with rows from the synced catalogue and the history. */
@RunWith(RobolectricTestRunner::class)
class HomePhoneFragmentTest {
    private val server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()

    @After
    fun tearDown() = server.stop()

    private fun texts(group: LinearLayout, id: Int): List<String> =
        (0 until group.childCount).mapNotNull { group.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    private fun tab(main: MainActivity, label: Int) {
        val nav = main.findViewById<LinearLayout>(R.id.phone_bottom_nav)
        (0 until nav.childCount).map { nav.getChildAt(it) as TextView }.first { it.text == main.getString(label) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theHomeShowsItsRowsAndTheBottomNavigationAndCardsLeadToBrowseDetailAndLive() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        val repository = (app.generatedComponent() as ApplicationComponent).xtreamRepositoryProvider.get() as XtreamRepository
        repository.setCredentials(server.baseUrl, "demo", "demo123")
        runBlocking {
            repository.getSyncCoordinator().sync(SyncType.INITIAL, true)
            repository.favoritesDao.insertFavorite(FavoriteEntity(streamId = "101", type = "live", name = "News One"))
        }
        LocalCache(app).saveContinueWatching(
            ContinueWatchingItem("302", "Laugh Track", ContentType.MOVIE, position = 60_000, duration = 1_200_000, lastWatched = 1))
        LicenseManager.instance = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateToTab("home")
        val rows = { main.findViewById<LinearLayout>(R.id.phone_rows) }
        waitFor { rows() != null && texts(rows(), R.id.phone_row_title).contains("Favorites") }
        assertEquals(listOf("Continue Watching", "Movies", "Series", "Favorites"), texts(rows(), R.id.phone_row_title))
        assertEquals("The Long Road", main.findViewById<TextView>(R.id.phone_hero_title).text.toString())

        // A movie's poster opens its detail.
        val movies = rows().getChildAt(1).findViewById<LinearLayout>(R.id.phone_row_rail)
        assertEquals(listOf("The Long Road", "Laugh Track"), texts(movies, R.id.phone_poster_title))
        movies.getChildAt(1).performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(MovieDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("301", detail.getStringExtra("MOVIE_ID"))

        tab(main, R.string.nav_movies)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content_container) is VodBrowseFragment)
        main.navigateToTab("home")
        shadowOf(Looper.getMainLooper()).idle()
        tab(main, R.string.nav_live)
        val live = main.supportFragmentManager.findFragmentById(R.id.content_container)!!
        assertTrue(live is PlayerHolder || live.javaClass.simpleName == "LiveTvFragment")
    }

    /** Clicks the row titled [title] of the RecyclerView [listId]. */
    private fun clickRow(main: MainActivity, listId: Int, title: String) {
        val list = main.findViewById<RecyclerView>(listId)
        val row = (0 until list.adapter!!.itemCount).firstNotNullOf { pos ->
            list.scrollToPosition(pos)
            shadowOf(Looper.getMainLooper()).idle()
            list.findViewHolderForAdapterPosition(pos)?.itemView?.takeIf {
                (it.findViewById<TextView>(R.id.settings_row_title) ?: it as TextView).text.toString() == title
            }
        }
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theCategoriesChosenInTheHomeRowsPickerBecomeTheHomesRows() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        val repository = (app.generatedComponent() as ApplicationComponent).xtreamRepositoryProvider.get() as XtreamRepository
        repository.setCredentials(server.baseUrl, "demo", "demo123")
        runBlocking { repository.getSyncCoordinator().sync(SyncType.INITIAL, true) }
        LicenseManager.instance = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateToTab("settings")
        shadowOf(Looper.getMainLooper()).idle()
        val categories = main.findViewById<RecyclerView>(R.id.settings_categories)
        categories.findViewHolderForAdapterPosition(LoadJob.APPEARANCE.ordinal)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        clickRow(main, R.id.settings_rows, main.getString(R.string.s_movie_rows))
        val sheet = { ShadowDialog.getLatestDialog() }
        waitFor { sheet()?.findViewById<View>(R.id.settings_pick_list) != null }
        val picker = sheet()
        val list = picker.findViewById<RecyclerView>(R.id.settings_pick_list)!!
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 800, 1200)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == "Comedy" }.performClick()
        picker.findViewById<View>(R.id.settings_pick_done)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        main.navigateToTab("home")
        val rows = { main.findViewById<LinearLayout>(R.id.phone_rows) }
        waitFor { rows() != null && texts(rows(), R.id.phone_row_title).contains("Movies") }
        val movies = (0 until rows().childCount).map { rows().getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.phone_row_title).text == "Movies" }.findViewById<LinearLayout>(R.id.phone_row_rail)
        assertEquals(listOf("Laugh Track"), texts(movies, R.id.phone_poster_title))
    }
}
