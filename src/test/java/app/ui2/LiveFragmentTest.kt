/*
 * Drives the tabs of MainActivity's debrid screen in a television-sized landscape configuration,
 * against a local TMDB server loaded from a JSON data file. Each test opens the tab through
 * openDebridTab, finds rows with debridRow and debridHome, and checks navigation by reading the
 * Intent that startedActivity returns. Asynchronous loads are awaited with waitFor. RecyclerViews
 * are measured and laid out by hand at 1920 by 800 before their children are read. A favourite
 * inserted through the DAO from the DI graph feeds the library tab.
 */
package app.ui2

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.db.iptv.FavoriteDao
import app.di.ApplicationComponent
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.ui.debrid.seeall.DebridSeeAllActivity
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tmdbstub.TmdbStubServer
import java.io.File
import java.time.Duration
import testing.debridHome
import testing.debridRow
import testing.openDebridTab
import testing.startedActivity
import testing.waitFor

/**
 * The "debrid" tab in MainActivity: the catalog's rows from TMDB, a row's see-all grid, a card's title,
 * the library's saved titles and the keyboard search.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class LiveFragmentTest {
    /**
     * Starts when each test instance is built and stops after the test; its base URL is passed to
     * openDebridTab.
     */
    private val tmdb = TmdbStubServer(File("../stubs/tmdb/tmdb-data.json")).start()

    @After
    fun tearDown() = tmdb.stop()

    @Test
    fun theDebridTabShowsTheRowsAndOpensARowsFullGrid() {
        val main = openDebridTab(tmdb.baseUrl)
        val debrid = main.supportFragmentManager.findFragmentById(R.id.content_container) as LiveFragment
        // lastRows holds the rows the fragment last showed, in order, and the spinner is gone once
        // they are in.
        assertEquals(listOf("trending_movies", "trending_series"), debrid.lastRows!!.map { it.id })
        assertEquals(View.GONE, main.findViewById<View>(R.id.pb_debrid).visibility)

        // The series row's see-all opens the full grid and passes the row's id and title as
        // extras.
        debridRow(main, "trending_series").seeAllView.performClick()
        val next = startedActivity(main, DebridSeeAllActivity::class.java)
        assertEquals("trending_series", next.getStringExtra(DebridSeeAllActivity.EXTRA_ROW_ID))
        assertEquals("Trending Series", next.getStringExtra(DebridSeeAllActivity.EXTRA_ROW_TITLE))
    }

    @Test
    fun aTrendingCardOpensItsTitle() {
        val main = openDebridTab(tmdb.baseUrl)
        val cards = debridRow(main, "trending_movies").itemView.findViewById<RecyclerView>(R.id.rv_stremio_row_items)
        // Adapter position 1 of the trending movies row is title 9001; it opens
        // MovieDetailActivity with debrid as its category.
        cards.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.poster_card).performClick()
        val next = startedActivity(main, MovieDetailActivity::class.java)
        assertEquals("9001", next.getStringExtra("MOVIE_ID"))
        assertEquals("debrid", next.getStringExtra("MOVIE_CATEGORY_ID"))
    }

    @Test
    fun theLibraryTabListsASavedTitle() {
        val component = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent
        // The favourite is saved before the screen is built, so the library finds it without a
        // refresh.
        runBlocking {
            (component.favoriteDaoProvider.get() as FavoriteDao)
                .insertFavorite(FavoriteEntity(streamId = "9003", type = "vod", name = "Old Orchard", source = "debrid"))
        }
        val main = openDebridTab(tmdb.baseUrl)
        main.findViewById<View>(R.id.navTabLibrary).performClick()
        // Selects the second tab of the library's tab row; the grid then lists the saved title.
        main.findViewById<LinearLayout>(R.id.libTabsRow).getChildAt(1).performClick()
        val grid = main.findViewById<RecyclerView>(R.id.libraryGrid)
        // Measured 1920 wide and at most 800 tall, then laid out, so the RecyclerView binds its
        // children before they are read.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
        grid.layout(0, 0, 1920, 800)
        assertEquals(listOf("Old Orchard"), (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.lib_title).text.toString() })
        assertEquals("1 titles", main.findViewById<TextView>(R.id.lib_count).text.toString())
    }

    @Test
    fun theKeyboardSearchFindsATmdbTitle() {
        val main = openDebridTab(tmdb.baseUrl)
        main.findViewById<View>(R.id.navTabSearch).performClick()
        val keys = main.findViewById<LinearLayout>(R.id.search_keys)
        fun key(label: String) = (0 until keys.childCount).map { keys.getChildAt(it) as LinearLayout }
            .flatMap { row -> (0 until row.childCount).map { row.getChildAt(it) as TextView } }.first { it.text == label }
        // A space never starts a query; DEL drops the last key.
        key("SPACE").performClick()
        "TRAINX".forEach { key(it.toString()).performClick() }
        key("DEL").performClick()
        assertEquals("TRAIN", main.findViewById<TextView>(R.id.search_query).text.toString())
        val results = main.findViewById<RecyclerView>(R.id.search_results)
        // Search results arrive asynchronously from TMDB; the query TRAIN matches one title.
        waitFor { results.adapter!!.itemCount == 1 }
        results.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST))
        results.layout(0, 0, 1920, 800)
        val result = results.getChildAt(0)
        assertEquals("Night Train to Lyon", result.findViewById<TextView>(R.id.sr_title).text.toString())
        result.performClick()
        assertEquals("9002", startedActivity(main, MovieDetailActivity::class.java).getStringExtra("MOVIE_ID"))
        // CLEAR empties the whole query, not just the last key.
        key("CLEAR").performClick()
        assertEquals("", main.findViewById<TextView>(R.id.search_query).text.toString())
    }

    @Test
    fun theDiscoverTabRanksTheTrendingTopTenAndFiltersByGenreAndYear() {
        val main = openDebridTab(tmdb.baseUrl)
        main.findViewById<View>(R.id.navTabDiscover).performClick()
        val holder = debridHome(main)!!.discoverHolder!!
        // The discover grid loads asynchronously; three items mark the unfiltered results.
        waitFor { holder.gridAdapter.items.size == 3 }
        // Top 10 lists the trending titles in rank order, and each rank is padded to two digits.
        assertEquals(listOf("Night Train to Lyon", "Harbor Lights", "Old Orchard", "Signal Peak"), holder.top10Adapter.rows.map { it.title })
        assertEquals("01", holder.top10Adapter.rows[0].rank)

        // Finds the first pill whose label starts with the given text, and also searches the
        // children of any nested LinearLayout in the row.
        fun pill(row: Int, label: String) = main.findViewById<LinearLayout>(row).let { r ->
            (0 until r.childCount).map { r.getChildAt(it) }.flatMap { if (it is LinearLayout) (0 until it.childCount).map(it::getChildAt) else listOf(it) }
                .first { (it as TextView).text.toString().startsWith(label) }
        }
        pill(R.id.filter_pills_row, "Genre").performClick()
        // The genre list has to load before its pills can be picked.
        waitFor { holder.genres.isNotEmpty() }
        pill(R.id.filterExpandPanel, "Thriller").performClick()
        waitFor { holder.gridAdapter.items.map { it.title } == listOf("Night Train to Lyon") }
        assertEquals("Genre: Thriller", (pill(R.id.filter_pills_row, "Genre") as TextView).text.toString())

        pill(R.id.filter_pills_row, "Genre").performClick()
        // Any clears the genre filter before the year is set, so only the year narrows the grid.
        pill(R.id.filterExpandPanel, "Any").performClick()
        pill(R.id.filter_pills_row, "Year").performClick()
        pill(R.id.filterExpandPanel, "2024").performClick()
        waitFor { holder.gridAdapter.items.map { it.title } == listOf("Night Train to Lyon", "Harbor Lights") }
    }

    @Test
    fun dpadMovesBetweenRowsKeepingTheColumnAndUpFromTheFirstRowReachesTheHero() {
        val main = openDebridTab(tmdb.baseUrl)
        val rows = main.findViewById<RecyclerView>(R.id.homeRows)
        val movies = debridRow(main, "trending_movies").itemView.findViewById<RecyclerView>(R.id.rv_stremio_row_items)
        // Focus starts on the second card of the first row.
        movies.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.poster_card).requestFocus()
        // Sends the key to the outer rows list, then runs 200 ms of the main looper so the focus
        // move and any animation settle.
        fun press(keyCode: Int) {
            rows.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }

        press(KeyEvent.KEYCODE_DPAD_DOWN)
        val series = debridRow(main, "trending_series").itemView.findViewById<RecyclerView>(R.id.rv_stremio_row_items)
        // the series row has one card: the column is clamped to it
        assertTrue(series.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.poster_card).isFocused)
        // Up lands on column 0 of the movies row, the column kept from the clamped move, not the
        // original column 1.
        press(KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(movies.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.poster_card).isFocused)
        // Up from the first row leaves the list for the hero's play button.
        press(KeyEvent.KEYCODE_DPAD_UP)
        val play = main.findViewById<View>(R.id.heroPlayBtn)
        assertTrue(play.isFocused)
        // the hero's first slide is the most popular trending title
        play.performClick()
        assertEquals("9002", startedActivity(main, MovieDetailActivity::class.java).getStringExtra("MOVIE_ID"))
    }
}
