/*
 * Drives MainActivity's phone home screen with Robolectric against an XtreamStubServer loaded from
 * the JSON fixture. The first test syncs the catalogue through the injected XtreamRepository and
 * seeds one favourite and one continue-watching entry. It then follows clicks from the home rows
 * to the player, the detail screen, the browse grid and the live tab. The second test ticks one
 * category in the settings picker and checks that the home's Movies row narrows to it. The private
 * helpers read row texts, switch bottom tabs and find settings rows by their title.
 */
package app.home

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.ApplicationComponent
import app.dispatch2.LicenseManager
import app.phone.browse.PhoneBrowseFragment
import app.phone.detail.DetailFragment
import app.settings.LoadJob
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.SyncType
import com.renvalor.debridxtreamiptv.ui.MainActivity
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
import testing.openSyncedMain
import testing.waitFor
import xtream.XtreamStubServer
import java.io.File

/** The phone home (no D-pad) in MainActivity, with rows from the synced catalogue and the history. */
@RunWith(RobolectricTestRunner::class)
class HomePhoneFragmentTest {
    /**
     * JUnit creates a new instance for each test method, so this initializer starts a fresh server
     * for every test, and tearDown stops it afterwards.
     */
    private val server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()

    @After
    fun tearDown() = server.stop()

    /**
     * Collects the text of the view with [id] inside each direct child of [group], in child order.
     * mapNotNull drops children that lack that view, so a child without a title is skipped instead
     * of failing; four titled rows give four strings.
     */
    private fun texts(group: LinearLayout, id: Int): List<String> =
        (0 until group.childCount).mapNotNull { group.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    /**
     * Clicks the bottom-navigation entry whose text equals the string resource [label]. It then
     * drains the main looper so the fragment transaction has run before the caller looks up
     * content_container. Every nav child is cast to TextView, and first throws if no entry
     * matches.
     */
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
        // The sync and the favourite insert finish before the activity is built, so the home's
        // first load can find the catalogue and the Favorites entry.
        runBlocking {
            repository.getSyncCoordinator().sync(SyncType.INITIAL, true)
            repository.favoritesDao.insertFavorite(FavoriteEntity(streamId = "101", type = "live", name = "News One"))
        }
        // Position 60 000 ms of a 1 200 000 ms duration is one minute into a twenty-minute movie.
        // The resume intent below must carry the same 60 000 as START_POSITION.
        LocalCache(app).saveContinueWatching(
            ContinueWatchingItem("302", "Laugh Track", ContentType.MOVIE, position = 60_000, duration = 1_200_000, lastWatched = 1))
        LicenseManager.instance = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateToTab("home")
        val rows = { main.findViewById<LinearLayout>(R.id.phone_rows) }
        // Favorites is the last row the assertion expects, so the test waits for it before
        // comparing the full ordered list.
        waitFor { rows() != null && texts(rows(), R.id.phone_row_title).contains("Favorites") }
        assertEquals(listOf("Continue Watching", "Movies", "Series", "Favorites"), texts(rows(), R.id.phone_row_title))
        assertEquals("The Long Road", main.findViewById<TextView>(R.id.phone_hero_title).text.toString())

        // The hero's play button plays the featured movie from the server.
        main.findViewById<View>(R.id.phone_hero_play).performClick()
        // nextStartedActivity removes the intent it returns, so the hero's intent is gone before
        // the Continue Watching click is checked.
        assertEquals(server.baseUrl + "movie/demo/demo123/301.mp4", shadowOf(main).nextStartedActivity.getStringExtra("STREAM_URL"))

        // A Continue Watching movie plays on from where it stopped.
        val continueRail = rows().getChildAt(0).findViewById<LinearLayout>(R.id.phone_row_rail)
        continueRail.getChildAt(0).findViewById<View>(R.id.phone_cw_tile).performClick()
        // peekNextStartedActivity only looks, so the wait does not consume the intent that the
        // next line takes.
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        val resume = shadowOf(main).nextStartedActivity
        assertEquals(server.baseUrl + "movie/demo/demo123/302.mp4", resume.getStringExtra("STREAM_URL"))
        assertEquals(60_000L, resume.getLongExtra("START_POSITION", 0))

        // A movie's poster opens its phone detail over the home; back returns.
        val movies = rows().getChildAt(1).findViewById<LinearLayout>(R.id.phone_row_rail)
        assertEquals(listOf("The Long Road", "Laugh Track", "Midnight Velvet"), texts(movies, R.id.phone_poster_title))
        movies.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The cast throws ClassCastException if the poster click left anything other than a
        // DetailFragment in content_container.
        val detail = main.supportFragmentManager.findFragmentById(R.id.content_container) as DetailFragment
        assertEquals("301", detail.streamId)
        assertEquals("The Long Road", main.findViewById<TextView>(R.id.phone_dt_title).text.toString())
        main.findViewById<View>(R.id.phone_dt_back).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content_container) is HomePhoneFragment)

        // The bottom navigation opens the browse: the movies' continue row (full width), then the
        // first category's movies; a card opens its detail.
        tab(main, R.string.nav_movies)
        val browse = main.supportFragmentManager.findFragmentById(R.id.content_container) as PhoneBrowseFragment
        val grid = main.findViewById<RecyclerView>(R.id.phone_browse_grid)
        waitFor {
            // Each attempt measures and lays the grid out at a fixed 900 px width and up to 1600
            // px height, so view holders get bound and findViewHolderForAdapterPosition can return
            // them.
            grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST))
            grid.layout(0, 0, 900, 1600)
            browse.adapter.itemCount == 1 && grid.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<TextView>(R.id.phone_card_title) != null
        }
        val continueCard = grid.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Laugh Track", continueCard.findViewById<TextView>(R.id.phone_cw_title).text.toString())
        // Playing from the browse's continue card must give the same stream URL as the home's
        // Continue Watching rail, the one for 302.
        continueCard.findViewById<View>(R.id.phone_cw_tile).performClick()
        assertEquals(server.baseUrl + "movie/demo/demo123/302.mp4", shadowOf(main).nextStartedActivity.getStringExtra("STREAM_URL"))
        val card = grid.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("The Long Road", card.findViewById<TextView>(R.id.phone_card_title).text.toString())
        card.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("301", (main.supportFragmentManager.findFragmentById(R.id.content_container) as DetailFragment).streamId)
        // popBackStackImmediate runs the pop synchronously, so no looper idle is needed before the
        // next tab click.
        main.supportFragmentManager.popBackStackImmediate()

        tab(main, R.string.nav_live)
        val live = main.supportFragmentManager.findFragmentById(R.id.content_container)!!
        // The live tab may show any one of three fragment classes, so only the simple class name
        // is checked against the set.
        assertTrue(live.javaClass.simpleName in setOf("LiveTvFragment", "PlayerHolder", "LiveTvGuideFragment"))
    }

    /** Clicks the row titled [title] of the RecyclerView [listId]. */
    private fun clickRow(main: MainActivity, listId: Int, title: String) {
        val list = main.findViewById<RecyclerView>(listId)
        // Each position is scrolled into view and the looper drained so that its view holder is
        // bound. A row matches when its settings_row_title, or else the row itself as a TextView,
        // reads [title]. firstNotNullOf throws NoSuchElementException if no position matches.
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
        val main = openSyncedMain(server.baseUrl, "settings")
        val categories = main.findViewById<RecyclerView>(R.id.settings_categories)
        // The category row is found by the ordinal of LoadJob.APPEARANCE, so this relies on the
        // settings category list following that enum's order.
        categories.findViewHolderForAdapterPosition(LoadJob.APPEARANCE.ordinal)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        clickRow(main, R.id.settings_rows, main.getString(R.string.s_movie_rows))
        // This is a lambda, so each call reads the newest dialog rather than one captured before
        // the sheet opened.
        val sheet = { ShadowDialog.getLatestDialog() }
        waitFor { sheet()?.findViewById<View>(R.id.settings_pick_list) != null }
        val picker = sheet()
        val list = picker.findViewById<RecyclerView>(R.id.settings_pick_list)!!
        // A fixed 800 by 1200 px layout makes the picker list bind its children so getChildAt can
        // find the Comedy entry.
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
        // Of the three movies the unfiltered home shows, only Laugh Track remains, so the row now
        // follows the picked category.
        assertEquals(listOf("Laugh Track"), texts(movies, R.id.phone_poster_title))
    }
}
