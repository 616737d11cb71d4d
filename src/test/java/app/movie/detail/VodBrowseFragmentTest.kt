/*
 * Drives the movies browse screen end to end against local Xtream and TMDB stub servers. Each test
 * logs the app's own repository into the Xtream stub and forces an initial sync before the
 * fragment or MainActivity is shown. It then reads laid-out RecyclerView rows to check texts and
 * which marks are visible. Effects that leave the screen, such as the player intent and the
 * favourite and watched writes, are checked through stores taken from the application's generated
 * component. Loading is asynchronous, so every check after a click is polled rather than read
 * once.
 */
package app.movie.detail

import android.content.Context
import android.view.View
import api.ServiceHosts
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.ApplicationComponent
import app.series.SeriesFragmentTest
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.model.SyncType
import app.flow2.MovieDetailFragment
import kotlinx.coroutines.flow.first
import repository.WatchedStateRepository
import kotlinx.coroutines.runBlocking
import androidx.appcompat.app.AlertDialog
import app.dispatch.SearchFragment
import app.dispatch2.LicenseManager
import com.renvalor.debridxtreamiptv.ui.MainActivity
import org.robolectric.shadows.ShadowDialog
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import android.os.Looper
import java.time.Duration
import org.robolectric.annotation.Config
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import repository.XtreamRepository
import tmdbstub.TmdbStubServer
import xtream.XtreamStubServer
import java.io.File
import testing.waitFor

/** The Movies tab over the stand-in's synced catalogue: categories with counts, a category's movie cards with their marks, the v2 detail one opens, the long-press menu and the scoped search. */
@RunWith(RobolectricTestRunner::class)
class VodBrowseFragmentTest {
    /**
     * Port 0 lets the stub pick a free port. JUnit builds a fresh instance per test, so each test
     * starts and stops its own pair of servers.
     */
    private val server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
    // The detail's TMDB lookups go to the stand-in (it knows neither movie).
    private val tmdb = TmdbStubServer(File("../stubs/tmdb/tmdb-data.json")).start()

    @After
    fun tearDown() {
        server.stop()
        tmdb.stop()
    }

    /**
     * A RecyclerView has children only after measure and layout, so the list is laid out at
     * 1280x720 first. Only the rows that fit that viewport are returned, not every adapter item.
     */
    private fun rows(shell: android.app.Activity, id: Int): List<View> {
        val list = shell.findViewById<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1280, 720)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listsTheMovieCategoriesAndOpensTheMovieDetailThatPlaysFavouritesAndMarksWatched() {
        // Points the TMDB base URL and key at the stub. commit writes synchronously, so the
        // settings are stored before the detail screen opens.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(ServiceHosts.PREFS, Context.MODE_PRIVATE).edit()
            .putString(ServiceHosts.TMDB_BASE_URL, tmdb.baseUrl + "3/").putString(ServiceHosts.TMDB_API_KEY, "local-tmdb-key").commit()
        val component = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent
        val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
        // Login and sync run under runBlocking, so the catalogue is stored before the screen first
        // reads it.
        runBlocking {
            repository.login(server.baseUrl, "demo", "demo123")
            repository.getSyncCoordinator().sync(SyncType.INITIAL, force = true)
        }
        // The Shell activity from SeriesFragmentTest supplies the content_container the fragment
        // goes into. commitNow makes the fragment's view exist before polling starts.
        val shell = Robolectric.buildActivity(SeriesFragmentTest.Shell::class.java).setup().get()
        shell.supportFragmentManager.beginTransaction().replace(R.id.content_container, VodBrowseFragment()).commitNow()

        waitFor { rows(shell, R.id.rv_vod_grid).isNotEmpty() }
        // Favorites shows an empty count, hence the trailing space in its entry. Index 4 in this
        // list is Comedy, which is clicked below.
        assertEquals(listOf("All movies 3", "Recently added 3", "Favorites ", "Drama 1", "Comedy 1", "Adults 1"), rows(shell, R.id.rv_vod_categories).map { it.text(R.id.tv_category_name) + " " + it.text(R.id.tv_category_count) })
        assertEquals(listOf("The Long Road"), rows(shell, R.id.rv_vod_grid).map { it.text(R.id.tv_movie_title) })

        rows(shell, R.id.rv_vod_categories)[4].performClick()
        waitFor { rows(shell, R.id.rv_vod_grid).map { it.text(R.id.tv_movie_title) } == listOf("Laugh Track") }
        rows(shell, R.id.rv_vod_grid)[0].performClick()
        waitFor { shell.supportFragmentManager.findFragmentById(R.id.content_container) is MovieDetailFragment }
        // The plot the synced list lacks comes from get_vod_info.
        waitFor { shell.findViewById<TextView>(R.id.tv_plot)?.text?.toString() == "A sitcom writer loses his laugh." }
        assertEquals("Laugh Track", shell.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("2021", shell.findViewById<TextView>(R.id.tv_year).text.toString())

        // Play hands the movie's Xtream stream to the player.
        shell.findViewById<View>(R.id.btn_play).performClick()
        // Robolectric records started activities instead of launching them, so the player intent
        // is read back here.
        val started = shadowOf(shell).nextStartedActivity
        // The stream URL is the base URL, then movie, the user, the password, and the stream id
        // with its container extension.
        assertEquals(server.baseUrl + "movie/demo/demo123/302.mkv", started.getStringExtra("STREAM_URL"))

        // The favourite and watched buttons write the stores the home and the tab read.
        shell.findViewById<View>(R.id.btn_favorite).performClick()
        // first() takes the flow's current value; polling repeats the read until the favourite
        // write has landed.
        waitFor { runBlocking { repository.observeFavorites("vod").first() }.any { it.streamId == "302" && it.name == "Laugh Track" } }
        shell.findViewById<View>(R.id.btn_mark_watched).performClick()
        waitFor { shell.findViewById<View>(R.id.tv_watched_badge).visibility == View.VISIBLE }
        val watched = component.watchedStateRepositoryProvider.get() as WatchedStateRepository
        // Watched state is looked up by the stream id, 302.
        assertEquals(true, runBlocking { watched.getWatchedState("302") }?.isWatched)

        // Back returns to the list, the card showing the marks set on the detail.
        shell.findViewById<View>(R.id.btn_back).performClick()
        waitFor { shell.supportFragmentManager.findFragmentById(R.id.content_container) is VodBrowseFragment }
        // singleOrNull waits for the rebuilt grid to hold exactly one card before that card's
        // favourite indicator is read.
        waitFor { rows(shell, R.id.rv_vod_grid).singleOrNull()?.findViewById<View>(R.id.iv_favorite_indicator)?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, rows(shell, R.id.rv_vod_grid).single().findViewById<View>(R.id.fl_watched_badge).visibility)
    }

    /**
     * Runs under TV qualifiers inside the real MainActivity and reaches the movies tab through its
     * navigation.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun aCardsLongPressMenuMakesItAFavouriteAndTheSearchButtonSearchesTheCategorysMovies() {
        val repository = (ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent)
            .xtreamRepositoryProvider.get() as XtreamRepository
        runBlocking {
            repository.login(server.baseUrl, "demo", "demo123")
            repository.getSyncCoordinator().sync(SyncType.INITIAL, force = true)
        }
        // Clears the static LicenseManager.instance before the activity is built, so no value set
        // earlier in the same process carries over.
        LicenseManager.instance = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateToTab("movies")
        // The grid view exists only once the movies tab's fragment has been created, hence the
        // safe call.
        waitFor { main.findViewById<RecyclerView>(R.id.rv_vod_grid)?.let { rows(main, R.id.rv_vod_grid).isNotEmpty() } == true }
        rows(main, R.id.rv_vod_categories)[4].performClick()
        waitFor { rows(main, R.id.rv_vod_grid).map { it.text(R.id.tv_movie_title) } == listOf("Laugh Track") }

        rows(main, R.id.rv_vod_grid)[0].performLongClick()
        val menu = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Add to Favorites", menu.listView.adapter.getItem(0).toString())
        // Clicks entry 0 directly on the menu's list, passing no row view.
        menu.listView.performItemClick(null, 0, 0)
        waitFor { runBlocking { repository.observeFavorites("vod").first() }.any { it.streamId == "302" } }
        waitFor { rows(main, R.id.rv_vod_grid)[0].findViewById<View>(R.id.iv_favorite_indicator).visibility == View.VISIBLE }
        // Index 2 is Favorites, which now lists the movie just added.
        rows(main, R.id.rv_vod_categories)[2].performClick()
        waitFor { rows(main, R.id.rv_vod_grid).map { it.text(R.id.tv_movie_title) } == listOf("Laugh Track") }

        // Scoped to Comedy, "L" finds Laugh Track and not The Long Road.
        rows(main, R.id.rv_vod_categories)[4].performClick()
        // With Comedy selected, the search button replaces the content with SearchFragment, and
        // the results stay within that category.
        main.findViewById<View>(R.id.btn_vod_search).performClick()
        waitFor { main.supportFragmentManager.findFragmentById(R.id.content_container) is SearchFragment }
        (main.supportFragmentManager.findFragmentById(R.id.content_container) as SearchFragment).typeKey("L")
        waitFor { main.findViewById<RecyclerView>(R.id.search_results).childCount > 0 }
        // Each result row is a plain TextView whose text is the section, a middle dot, then the
        // title.
        assertEquals(listOf("Movies · Laugh Track"), rows(main, R.id.search_results).map { (it as TextView).text.toString() })
    }

    @Test
    fun aPartlyWatchedMoviesCardShowsItsProgressAndAWatchedOneOnlyItsBadge() {
        val component = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent
        val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
        val watched = component.watchedStateRepositoryProvider.get() as WatchedStateRepository
        runBlocking {
            repository.login(server.baseUrl, "demo", "demo123")
            repository.getSyncCoordinator().sync(SyncType.INITIAL, force = true)
            // Both movies are saved at 30 s of 120 s, a quarter through. The boolean is false for
            // 301 and true for 302, which the first test shows is Laugh Track. The checks below
            // expect a progress bar on The Long Road and only the watched badge on Laugh Track.
            watched.saveProgress(WatchedStateEntity("301", "MOVIE", progressMs = 30_000, durationMs = 120_000, iptvStreamId = "301"), false, 1L)
            watched.saveProgress(WatchedStateEntity("302", "MOVIE", progressMs = 30_000, durationMs = 120_000, iptvStreamId = "302"), true, 1L)
        }
        val shell = Robolectric.buildActivity(SeriesFragmentTest.Shell::class.java).setup().get()
        shell.supportFragmentManager.beginTransaction().replace(R.id.content_container, VodBrowseFragment()).commitNow()
        // The screen lays itself out here (frames run as the clock moves).
        fun children(id: Int) = shell.findViewById<RecyclerView>(id).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
        // Polls for up to 15 s. Each round idles the main looper for one 16 ms frame and sleeps 10
        // ms so work off the main thread can advance. children reads lists laid out by these
        // frames, without measuring them by hand. On timeout, check throws IllegalStateException.
        fun settle(done: () -> Boolean) {
            val end = System.currentTimeMillis() + 15_000
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
                Thread.sleep(10)
            }
        }
        settle { children(R.id.rv_vod_grid).isNotEmpty() }
        // Row 0 is All movies, so both movies' cards are present.
        children(R.id.rv_vod_categories)[0].performClick()
        fun card(title: String) = children(R.id.rv_vod_grid).firstOrNull { it.text(R.id.tv_movie_title) == title }
        settle { card("The Long Road")?.findViewById<View>(R.id.fl_progress_bar)?.visibility == View.VISIBLE && card("Laugh Track")?.findViewById<View>(R.id.fl_watched_badge)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, card("Laugh Track")!!.findViewById<View>(R.id.fl_progress_bar).visibility)
    }
}
