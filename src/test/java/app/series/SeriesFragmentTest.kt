/*
 * Runs the Series tab end to end in Robolectric over a catalogue synced from XtreamStubServer.
 * Each test logs in, forces an initial sync and adds any extra SeriesEntity rows. It then either
 * hosts SeriesFragment in Shell or opens MainActivity on the series tab, and polls with waitFor
 * until the RecyclerViews fill. The tests cover categories and opening a series in
 * SeriesDetailFragment, the sort chips, a search limited to series, D-pad focus returning to the
 * series it left, and the focused series' summary with long-press favourites.
 */
package app.series

import android.os.Bundle
import android.view.KeyEvent
import org.robolectric.annotation.Config
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import com.renvalor.debridxtreamiptv.ui.MainActivity
import app.dispatch2.LicenseManager
import app.dispatch.SearchFragment
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.ApplicationComponent
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import com.renvalor.debridxtreamiptv.data.model.SyncType
import app.series3.SeriesDetailFragment
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import repository.XtreamRepository
import xtream.XtreamStubServer
import java.io.File
import testing.waitFor

/** The Series tab over the stand-in's synced catalogue: categories, a category's series, opening one (the v2 series screen). */
@RunWith(RobolectricTestRunner::class)
class SeriesFragmentTest {
    /**
     * A bare AppCompatActivity that implements GeneratedComponentManager by delegating to an
     * ActivityComponentManager, so Hilt can supply an activity component to the fragment it hosts.
     * It inflates activity_main so that R.id.content_container exists for the fragment
     * transaction.
     */
    class Shell : AppCompatActivity(), GeneratedComponentManager<Any> {
        /**
         * Created lazily on first use and then kept, so every generatedComponent call goes through
         * the same manager.
         */
        private val manager by lazy { ActivityComponentManager(this) }
        override fun generatedComponent(): Any = manager.generatedComponent()
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_main)
        }
    }

    /**
     * JUnit creates a new instance for each test, so each test starts its own server from the JSON
     * data and tearDown stops it. The relative path assumes the tests run from the module
     * directory.
     */
    private val server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()

    @After
    fun tearDown() = server.stop()

    /**
     * Returns the RecyclerView's laid-out children, or an empty list if the view is not in the
     * hierarchy yet. Measuring and laying the list out at 1280×720 makes the adapter bind rows
     * even if no layout pass has run, and only rows that fit that size are returned.
     */
    private fun rows(shell: android.app.Activity, id: Int): List<View> {
        val list = shell.findViewById<RecyclerView>(id) ?: return emptyList()
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1280, 720)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Category rows and series rows both use tv_browse_title, which lets rows() and title() serve
     * both lists.
     */
    private fun View.title() = findViewById<TextView>(R.id.tv_browse_title).text.toString()

    /** Syncs the stand-in's catalogue (plus [extra] series) and shows the Series tab. */
    private fun open(vararg extra: SeriesEntity): Shell {
        // The repository comes from the application's component, the same graph the fragment is
        // built from, so what is written here is what the screen reads.
        val component = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent
        val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
        // runBlocking makes the login, the forced INITIAL sync and the insert finish before any UI
        // exists; the extra series are added after the sync has already run.
        runBlocking {
            repository.login(server.baseUrl, "demo", "demo123")
            repository.getSyncCoordinator().sync(SyncType.INITIAL, force = true)
            repository.seriesQueries.insertSeries(extra.toList())
        }
        val shell = Robolectric.buildActivity(Shell::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views exist when open returns; the
        // lists still fill asynchronously, which is why every test polls.
        shell.supportFragmentManager.beginTransaction().replace(R.id.content_container, SeriesFragment()).commitNow()
        return shell
    }

    @Test
    fun listsTheSeriesCategoriesAndOpensASeriesInTheV2Screen() {
        val shell = open()

        // Allows 40 seconds for the first grid because the first screen of a fresh process can be
        // slow; later waits use waitFor's default.
        waitFor(40_000) { rows(shell, R.id.rv_series_grid).isNotEmpty() }
        // Two fixed entries come before the synced category, so index 2 is Crime.
        assertEquals(listOf("All Series", "Recently Added", "Crime"), rows(shell, R.id.rv_series_categories).map { it.title() })
        rows(shell, R.id.rv_series_categories)[2].performClick()
        // The header changing to the category name shows the grid has reloaded for Crime.
        waitFor { shell.findViewById<TextView>(R.id.tv_series_category_title).text.toString() == "Crime" }
        val series = rows(shell, R.id.rv_series_grid)
        assertEquals(listOf("Harbour Lights"), series.map { it.title() })

        // A grid click replaces the fragment in content_container. executePendingTransactions
        // applies that change, so findFragmentById returns the detail screen, whose series_id
        // argument is 401.
        series[0].performClick()
        shell.supportFragmentManager.executePendingTransactions()
        val detail = shell.supportFragmentManager.findFragmentById(R.id.content_container) as SeriesDetailFragment
        assertEquals("401", detail.requireArguments().getString("series_id"))
    }

    @Test
    fun theSortChipsReorderTheSeriesGrid() {
        // An extra series, Zeta Point, joins Harbour Lights so the chips have two rows to reorder.
        val shell = open(SeriesEntity("402", "Zeta Point", null, null, null, null, null, "2018-01-01", "3", 3.0, "20",
            listOf("20"), emptyList(), null, 2, 0L))
        waitFor(40_000) { rows(shell, R.id.rv_series_grid).size == 2 }
        // recently added (the higher panel number) first
        assertEquals(listOf("Zeta Point", "Harbour Lights"), rows(shell, R.id.rv_series_grid).map { it.title() })
        val chips = shell.findViewById<LinearLayout>(R.id.ll_series_sort_chips)
        // Chip 2 must bring Harbour Lights first and become selected while chip 0 is not. Chip 1
        // also leaves Harbour Lights first, so its wait checks the chip's selected state as well,
        // to know the click took effect.
        chips.getChildAt(2).performClick()
        waitFor { rows(shell, R.id.rv_series_grid).first().title() == "Harbour Lights" }
        assertTrue(chips.getChildAt(2).isSelected && !chips.getChildAt(0).isSelected)
        chips.getChildAt(1).performClick()
        waitFor { rows(shell, R.id.rv_series_grid).first().title() == "Harbour Lights" && chips.getChildAt(1).isSelected }
    }

    @Test
    fun theSeriesTabsSearchFindsOnlySeries() {
        open()
        // The shared LicenseManager.instance is reset to null before MainActivity is built, so
        // nothing set by an earlier test carries over.
        LicenseManager.instance = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateToTab("series")
        // The search button appears only once the series tab's views are in place.
        waitFor(40_000) { main.findViewById<View>(R.id.btn_series_search) != null }
        main.findViewById<View>(R.id.btn_series_search).performClick()
        waitFor { main.supportFragmentManager.findFragmentById(R.id.content_container) is SearchFragment }
        val search = main.supportFragmentManager.findFragmentById(R.id.content_container) as SearchFragment
        // "OUR" is in the series Harbour Lights and in the guide's Business Hour; the scope keeps the series.
        "OUR".forEach { search.typeKey(it.toString()) }
        val list = main.findViewById<RecyclerView>(R.id.search_results)
        // Polls by hand for up to 15 seconds. Each round idles the main looper 100 ms and sleeps
        // 20 ms so other threads can post results, and the assertion then reports whatever rows
        // were found.
        val end = System.currentTimeMillis() + 15_000
        while (list.childCount == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // Result rows are plain TextViews whose text carries a kind prefix before the title.
        assertEquals(listOf("Series · Harbour Lights"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
    }

    @Test
    @Config(qualifiers = "television")
    fun dpadFocusReturnsToTheSeriesItLeft() {
        open(SeriesEntity("402", "Zeta Point", null, null, null, null, null, "2018-01-01", "3", 3.0, "20",
            listOf("20"), emptyList(), null, 2, 0L))
        LicenseManager.instance = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateToTab("series")
        waitFor(40_000) { rows(main, R.id.rv_series_grid).size == 2 }
        // Returns the title of the grid row holding focus, or null when nothing in the grid has
        // focus; the grid is looked up on each call.
        val focused = { main.findViewById<RecyclerView>(R.id.rv_series_grid)?.findFocus()?.let { (it as? android.view.ViewGroup)?.title() } }

        // Left from the grid's first column goes to the categories; right comes back to the same series.
        assertTrue(rows(main, R.id.rv_series_grid)[0].requestFocus())
        // Row 0 is in the first column, so D-pad left leaves the grid for the category list.
        rows(main, R.id.rv_series_grid)[0].dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        waitFor { main.findViewById<RecyclerView>(R.id.rv_series_categories).hasFocus() }
        // Right from the focused category must return to Zeta Point, the row that was left, rather
        // than to any other row.
        main.findViewById<RecyclerView>(R.id.rv_series_categories).findFocus().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        waitFor { focused() == "Zeta Point" }

        // A series opened from the grid: back on the tab, focus is on it again.
        assertTrue(rows(main, R.id.rv_series_grid)[1].requestFocus())
        // Row 1, Harbour Lights, is focused and then opened; after back, the grid must refocus it
        // and not row 0.
        rows(main, R.id.rv_series_grid)[1].performClick()
        waitFor { main.supportFragmentManager.findFragmentById(R.id.content_container) is SeriesDetailFragment }
        main.onBackPressedDispatcher.onBackPressed()
        waitFor { focused() == "Harbour Lights" }
    }
    @Test
    @Config(qualifiers = "television")
    fun theFocusedSeriesShowsItsSummaryAndALongPressMakesItAFavourite() {
        open()
        LicenseManager.instance = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateToTab("series")
        waitFor(40_000) { rows(main, R.id.rv_series_grid).isNotEmpty() }
        val text = { id: Int -> main.findViewById<TextView>(id).text.toString() }

        // Down from the search goes into the grid; the focused series' summary shows.
        val search = main.findViewById<View>(R.id.btn_series_search)
        assertTrue(search.requestFocus())
        // D-pad down from the search button moves into the grid, and the summary follows the
        // focused row, Harbour Lights, the only series here.
        search.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
        waitFor { main.findViewById<RecyclerView>(R.id.rv_series_grid).hasFocus() }
        assertEquals("Harbour Lights", text(R.id.tv_series_summary_title))
        // Its extras (seasons and episodes) once focus has rested on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // The status begins with the season and episode counts loaded for the focused series,
        // which are 2 seasons and 3 episodes in the served data.
        waitFor { text(R.id.tv_series_summary_status).startsWith("2 seasons · 3 episodes") }

        // A long press makes it a favourite: the card and the summary mark it; another takes it back.
        rows(main, R.id.rv_series_grid)[0].performLongClick()
        // The title gains a star prefix and the status ends with Favourite. The second long press
        // removes both, which shows that a long press toggles the favourite.
        waitFor { rows(main, R.id.rv_series_grid)[0].title() == "★ Harbour Lights" && text(R.id.tv_series_summary_status).endsWith("Favourite") }
        rows(main, R.id.rv_series_grid)[0].performLongClick()
        waitFor { rows(main, R.id.rv_series_grid)[0].title() == "Harbour Lights" && !text(R.id.tv_series_summary_status).endsWith("Favourite") }
    }
}
