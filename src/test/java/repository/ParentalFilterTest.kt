/*
 * Drives the main screen end to end to test the parental filter against a local Xtream stub
 * server. listed collects the live guide's channels, category 12's movies and the results of an
 * on-screen keyboard search for "VE". pinRow opens a row in the Settings account hub and enters a
 * PIN into each dialog it opens. The single test sets the PIN, unlocks, locks again and finally
 * turns the filter off, comparing listed's output after each step. The main looper is idled by
 * hand throughout, because Robolectric runs posted work only when told to.
 */
package repository

import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.SearchFragment
import app.movie.detail.VodBrowseFragment
import app.settings.LoadJob
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.MainActivity
import com.renvalor.debridxtreamiptv.ui.live.guide.EpgGridView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import testing.openSyncedMain
import testing.waitFor
import xtream.XtreamStubServer
import java.io.File
import java.time.Duration

/** The parental filter over the stand-in's adult channel (Velvet Lounge) and movie (Midnight Velvet, category 12). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class ParentalFilterTest {
    /**
     * The server is started for each test instance and stopped in tearDown.
     */
    private val server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()

    @After
    fun tearDown() = server.stop()

    /**
     * Runs every task already queued on the main looper, so clicks and navigation take effect
     * before the next step.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the fragment currently in the content container as T, or null when it is another
     * type or missing.
     */
    private inline fun <reified T> screen(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.content_container) as? T

    /** The guide's channels, the movies of category 12 and the channels and movies a search for "VE" finds. */
    private fun listed(main: MainActivity): List<List<String?>> {
        main.navigateToTab("live")
        waitFor { main.findViewById<EpgGridView>(R.id.epg_grid)?.channels?.isNotEmpty() == true }
        val live = main.findViewById<EpgGridView>(R.id.epg_grid).channels.map { it.name }
        main.navigateToTab("movies", Bundle().apply { putString("category_id", "12") })
        // The wait requires both category 12 selected and loading finished, so neither a stale
        // state from another category nor a half-loaded list passes.
        waitFor { screen<VodBrowseFragment>(main)?.lastLoadState?.run { selectedCategoryId == "12" && !loading } == true }
        val movies = screen<VodBrowseFragment>(main)!!.lastLoadState!!.movies.map { it.name }
        main.navigateToTab("search")
        idle()
        val keys = main.findViewById<GridLayout>(R.id.search_keys)
        // Each key is found among the keypad's buttons by its text and clicked, V then E; first()
        // throws if a key is missing.
        for (key in listOf("V", "E")) (0 until keys.childCount).map { keys.getChildAt(it) as Button }.first { it.text == key }.performClick()
        // The query settles after its debounce.
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); screen<SearchFragment>(main)!!.lastResults.liveResults.isNotEmpty() }
        val found = screen<SearchFragment>(main)!!.lastResults.run { liveResults.map { it.name } + vodResults.map { it.name } }
        return listOf(live, movies, found)
    }

    /** In Settings' account hub, clicks the row [title] and types [pin] with the number keys into each of the [times] PIN dialogs. */
    private fun pinRow(main: MainActivity, title: Int, pin: String, times: Int = 1) {
        main.navigateToTab("settings")
        idle()
        val categories = main.findViewById<RecyclerView>(R.id.settings_categories)
        // The account hub's enum ordinal is used as its adapter position; scrolling first makes
        // its view holder exist before it is clicked.
        categories.scrollToPosition(LoadJob.ACCOUNT_HUB.ordinal)
        idle()
        categories.findViewHolderForAdapterPosition(LoadJob.ACCOUNT_HUB.ordinal)!!.itemView.performClick()
        idle()
        val rows = main.findViewById<RecyclerView>(R.id.settings_rows)
        (0 until rows.adapter!!.itemCount).firstNotNullOf { pos ->
            rows.scrollToPosition(pos)
            idle()
            rows.findViewHolderForAdapterPosition(pos)?.itemView
                ?.takeIf { it.findViewById<TextView>(R.id.settings_row_title).text.toString() == main.getString(title) }
        }.performClick()
        idle()
        // times is the number of PIN dialogs the row opens; 0 means the row opens none, and
        // nothing is typed.
        repeat(times) {
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // Keys right after the dialog opens are swallowed (600 ms).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
            // Each character becomes a key code by offset from KEYCODE_0, so '7' gives KEYCODE_0 +
            // 7, which is KEYCODE_7.
            for (digit in pin) dialog.findViewById<View>(R.id.pin_digits)!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (digit - '0')))
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
    }

    @Test
    fun theLockedFilterHidesTheAdultChannelAndMovieTheRightPinShowsThemAndSoDoesTurningTheFilterOff() {
        val main = openSyncedMain(server.baseUrl, "home")
        pinRow(main, R.string.s_parental_pin, "1357", times = 2)
        // The three lists come in listed's order, guide channels, category 12's movies and search
        // results: with the filter locked, Velvet Lounge and Midnight Velvet are absent from all
        // three.
        val hidden = listOf(listOf("News One", "News Two", "Sport Live"), emptyList(), listOf("Sport Live"))
        assertEquals(hidden, listed(main))

        pinRow(main, R.string.s_pin_unlock, "1357")
        val shown = listOf(
            listOf("News One", "News Two", "Sport Live", "Velvet Lounge"), listOf("Midnight Velvet"),
            listOf("Sport Live", "Velvet Lounge", "Midnight Velvet"),
        )
        assertEquals(shown, listed(main))

        // Locked again, then the filter turned off (the PIN again): they show with the session locked.
        pinRow(main, R.string.s_pin_lock, "", times = 0)
        assertEquals(hidden, listed(main))
        pinRow(main, R.string.s_parental_pin, "1357")
        assertEquals(shown, listed(main))
    }
}
