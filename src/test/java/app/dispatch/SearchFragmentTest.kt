/*
 * Runs the search screen end to end against an XtreamStubServer. setUp points the app's repository
 * at that server, fills the database with refreshAll, and hosts SearchFragment in the settings
 * test's shell activity. Tests type with the on-screen key grid or set the query field. They then
 * pump the main looper until results appear, since queries answer after a debounce and off the
 * main thread. Two tests open MainActivity instead, to check the history kept across tab switches
 * and the screen each kind of result starts.
 */
package app.dispatch

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.ApplicationComponent
import app.settings.SettingsFragmentTest
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity
import com.renvalor.debridxtreamiptv.ui.MainActivity
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import repository.XtreamRepository
import xtream.XtreamStubServer
import java.io.File
import java.time.Duration

/** The search screen over the database the Xtream stand-in filled, in the shell SettingsFragmentTest uses. */
@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    private lateinit var server: XtreamStubServer
    private lateinit var shell: SettingsFragmentTest.Shell
    private lateinit var repository: XtreamRepository

    @Before
    fun setUp() {
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        // The repository comes from the application's generated dependency graph, so the fragment
        // later reads the same database this setup fills.
        val component = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent
        repository = component.xtreamRepositoryProvider.get() as XtreamRepository
        repository.setCredentials(server.baseUrl, "demo", "demo123")
        // The refresh blocks on the IO dispatcher, so every channel, movie and series row exists
        // before the fragment first queries.
        runBlocking(Dispatchers.IO) { repository.refreshAll() }
        shell = Robolectric.buildActivity(SettingsFragmentTest.Shell::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views can be looked up right after
        // setup.
        shell.supportFragmentManager.beginTransaction().replace(R.id.content_container, SearchFragment()).commitNow()
    }

    @After
    fun tearDown() = server.stop()

    private fun type(vararg keys: String) {
        val grid = shell.findViewById<GridLayout>(R.id.search_keys)
        // Each key is matched by its button label. first throws if no key carries that label,
        // failing the test at the bad key.
        for (key in keys) (0 until grid.childCount).map { grid.getChildAt(it) as Button }.first { it.text == key }.performClick()
    }

    private fun shown(): List<String> {
        val list = shell.findViewById<RecyclerView>(R.id.search_results)
        // Reads only the children the RecyclerView has laid out, which covers the handful of
        // results these tests expect.
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    /** Lets the debounce pass and the database answer until [done] holds (or 15 s pass). */
    private fun settle(done: () -> Boolean) {
        // The deadline is wall-clock time. idleFor advances Robolectric's virtual clock past the
        // debounce, and the short real sleep gives background database work time to post its
        // result.
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun waitFor(expected: List<String>) {
        settle { shown() == expected }
        // Asserting after the wait turns a timeout into a readable mismatch between the expected
        // and shown labels.
        assertEquals(expected, shown())
    }

    @Test
    fun typedLettersFindTheChannelsAndATabNarrowsTheResults() {
        type("N", "E", "W", "S")
        assertEquals("NEWS", shell.findViewById<TextView>(R.id.search_query).text.toString())
        waitFor(listOf("Live TV · News One", "Live TV · News Two"))

        val tabs = shell.findViewById<LinearLayout>(R.id.search_filters)
        (0 until tabs.childCount).map { tabs.getChildAt(it) as TextView }.first { it.text == "Movies" }.performClick()
        // The Movies tab keeps the query NEWS, which matches no movie, so the list empties.
        waitFor(emptyList())

        // Four DEL presses erase NEWS, and LAU then finds the movie while the Movies tab stays
        // selected.
        type("DEL", "DEL", "DEL", "DEL", "L", "A", "U")
        waitFor(listOf("Movies · Laugh Track"))

        // Back from the results returns to the key focused last; a digit key types itself.
        val keys = shell.findViewById<GridLayout>(R.id.search_keys)
        val digit = (0 until keys.childCount).map { keys.getChildAt(it) as Button }.first { it.text == "2" }
        assertTrue(digit.requestFocus())
        assertTrue(shell.findViewById<RecyclerView>(R.id.search_results).getChildAt(0).requestFocus())
        shell.onBackPressedDispatcher.onBackPressed()
        assertTrue(digit.isFocused)
        digit.performClick()
        // The digit appends to the kept query LAU.
        assertEquals("LAU2", shell.findViewById<TextView>(R.id.search_query).text.toString())
    }

    @Test
    fun aSearchIsKeptInTheHistoryAndShowsOnTheNextVisitToTheSearchScreen() {
        // Resets the static instance to null before MainActivity is built, as LicenseManagerTest
        // does before each of its tests.
        app.dispatch2.LicenseManager.instance = null
        val main = Robolectric.buildActivity(com.renvalor.debridxtreamiptv.ui.MainActivity::class.java).setup().get()
        main.navigateToTab("search")
        shadowOf(Looper.getMainLooper()).idle()
        val grid = main.findViewById<GridLayout>(R.id.search_keys)
        for (key in listOf("L", "A", "U")) (0 until grid.childCount).map { grid.getChildAt(it) as Button }.first { it.text == key }.performClick()
        // Looked up afresh on each call because switching tabs can replace the views an earlier
        // lookup found.
        val history = { main.findViewById<LinearLayout>(R.id.search_history) }
        val list = main.findViewById<RecyclerView>(R.id.search_results)
        val end = System.currentTimeMillis() + 15_000
        // Waits on the adapter's item count rather than laid-out children, so the search has
        // answered before the tab is left.
        while (list.adapter!!.itemCount == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // Leaving and re-entering the search tab checks what the screen shows on a new visit.
        main.navigateToTab("home")
        main.navigateToTab("search")
        testing.waitFor { history()?.childCount == 1 }
        assertEquals("LAU", (history().getChildAt(0) as TextView).text.toString())
        // A click searches it again.
        history().getChildAt(0).performClick()
        assertEquals("LAU", main.findViewById<TextView>(R.id.search_query).text.toString())
    }

    @Test
    fun aResultOpensWhatItNames() {
        // Syncs the programme guide first, so the guide result used at the end exists.
        runBlocking(Dispatchers.IO) { repository.epgRepository.sync() }
        app.dispatch2.LicenseManager.instance = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateToTab("search")
        shadowOf(Looper.getMainLooper()).idle()
        fun open(query: String, label: String, screen: Class<*>): Intent {
            main.findViewById<EditText>(R.id.search_query).setText(query)
            val list = main.findViewById<RecyclerView>(R.id.search_results)
            settle { (0 until list.childCount).any { (list.getChildAt(it) as TextView).text == label } }
            // Drains intents left by earlier calls, so the one checked below comes from this
            // click.
            while (shadowOf(main).nextStartedActivity != null) Unit
            (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == label }.performClick()
            // Polls with peek, so the intent stays queued for the assertion that follows.
            settle { shadowOf(main).peekNextStartedActivity() != null }
            return shadowOf(main).nextStartedActivity.also { assertEquals(screen.name, it.component!!.className) }
        }
        // The expected live URL is the server base URL, then live, the demo credentials, and
        // stream 101 with the .ts extension.
        val newsOne = server.baseUrl + "live/demo/demo123/101.ts"
        assertEquals(newsOne, open("NEWS ONE", "Live TV · News One", PlayerActivity::class.java).getStringExtra("STREAM_URL"))
        assertEquals("302", open("LAUGH", "Movies · Laugh Track", MovieDetailActivity::class.java).getStringExtra("MOVIE_ID"))
        assertEquals("401", open("HARBOUR", "Series · Harbour Lights", SeriesDetailActivity::class.java).getStringExtra("SERIES_ID"))
        // A programme of the guide plays the channel it is on.
        assertEquals(newsOne, open("MORNING", "Guide · Morning Bulletin", PlayerActivity::class.java).getStringExtra("STREAM_URL"))
    }
}
