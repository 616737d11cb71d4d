/*
 * Drives SeriesDetailFragment through MainActivity in a TV configuration, after syncing the
 * catalogue and adding a French listing of Harbour Lights with one stored season-2 episode. The
 * first test covers choosing a season, the stream options panel and its language chip, and the
 * playback intents from the panel and from Play. The second marks an episode watched and checks
 * the mark both here and in SeriesDetailActivity. Started activities are read through
 * Robolectric's shadow, and views are polled with waitFor because data loads asynchronously.
 */
package app.series3

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.cache3.EpisodeEntity2
import app.data.query.EpisodeDao
import app.di.ApplicationComponent
import app.dispatch2.LicenseManager
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import com.renvalor.debridxtreamiptv.data.model.SyncType
import com.renvalor.debridxtreamiptv.ui.MainActivity
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import repository.XtreamRepository
import testing.waitFor
import xtream.XtreamStubServer
import java.io.File

/** The v2 series screen opened from MainActivity's series tab, over the Xtream stand-in's series 401. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class SeriesDetailFragmentTest {
    /**
     * Each test instance starts its own server from the JSON data, and tearDown stops it.
     */
    private val server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
    /**
     * Set by open and read by rows and chooseSeason, so open must run first.
     */
    private lateinit var main: MainActivity

    @After
    fun tearDown() = server.stop()

    /**
     * Forces a 1280×720 measure and layout so the list binds its rows, then returns them; the
     * result is empty if the list is not in the view tree.
     */
    private fun rows(id: Int): List<View> {
        val list = main.findViewById<RecyclerView>(id) ?: return emptyList()
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1280, 720)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Syncs the catalogue (the series is also listed in French, season 2 cached), opens the series tab and the series. */
    private fun open(): SeriesDetailFragment {
        val component = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent
        val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
        runBlocking {
            repository.login(server.baseUrl, "demo", "demo123")
            repository.getSyncCoordinator().sync(SyncType.INITIAL, force = true)
            // Listing 4011, titled FR| Harbour Lights, shares its title key with series 401, so it
            // becomes a sibling listing; its single episode, 9101 in season 2, is stored directly.
            repository.seriesQueries.insertSeries(listOf(SeriesEntity("4011", "FR| Harbour Lights", null, null, null, null, null,
                "2020-09-01", "8.2", 4.1, "20", listOf("20"), emptyList(), null, 2, 0L)))
            (component.episodeDaoProvider.get() as EpisodeDao).insertEpisodes(listOf(EpisodeEntity2("9101", "4011", 2, 1,
                "Storm Warning", "mp4", "series", "2600", null, null, null, null, null, null, null, null, null, null, duration = 2600)))
        }
        // Reset before MainActivity is built so no instance from an earlier test carries over.
        LicenseManager.instance = null
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateToTab("series")
        // a busy machine may take a while for the first screen of a fresh process
        waitFor(40_000) { rows(R.id.rv_series_grid).isNotEmpty() }
        // Clicks the grid card whose title reads exactly Harbour Lights.
        rows(R.id.rv_series_grid).first { it.text(R.id.tv_browse_title) == "Harbour Lights" }.performClick()
        waitFor { main.supportFragmentManager.findFragmentById(R.id.content_container) is SeriesDetailFragment }
        // Clears the activities started so far, so later nextStartedActivity calls see only the
        // playback start.
        shadowOf(main).clearNextStartedActivities()
        return main.supportFragmentManager.findFragmentById(R.id.content_container) as SeriesDetailFragment
    }

    /**
     * Opens the season popup and clicks the row whose first child reads the label; each popup row
     * is a ViewGroup that holds its label TextView first.
     */
    private fun chooseSeason(fragment: SeriesDetailFragment, label: String) {
        main.findViewById<View>(R.id.btn_season_selector).performClick()
        // actionsController and popup must both exist after the click, otherwise the !! fails the
        // test.
        val picker = fragment.actionsController!!.popup!!.contentView as android.view.ViewGroup
        (0 until picker.childCount).map { picker.getChildAt(it) }
            .first { (it as? android.view.ViewGroup)?.getChildAt(0)?.let { t -> (t as TextView).text == label } == true }.performClick()
    }

    @Test
    fun aSeriesOpensInTheV2ScreenWhoseSecondSeasonsEpisodeShowsFiltersAndPlaysItsStreamOptions() {
        val fragment = open()
        // Season 1's plot and its two episodes show that the fragment has loaded series 401.
        waitFor { main.findViewById<TextView>(R.id.tv_plot)?.text.toString() == "A port town keeps its secrets." && rows(R.id.rv_episodes).size == 2 }
        assertEquals(listOf("Arrival", "The Ledger"), rows(R.id.rv_episodes).map { it.text(R.id.tv_title) })

        chooseSeason(fragment, "Season 2")
        waitFor { rows(R.id.rv_episodes).map { it.text(R.id.tv_title) } == listOf("Storm Warning") }
        rows(R.id.rv_episodes)[0].performClick()
        waitFor { rows(R.id.rv_streams).size == 3 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.panel_streams).visibility)
        // drop(1) skips the first row, leaving one option for each listing, French first.
        assertEquals(listOf("FR| Harbour Lights", "Harbour Lights"), rows(R.id.rv_streams).drop(1).map { it.text(R.id.tv_option_name) })

        // The language chip steps to EN: only the English listing stays.
        main.findViewById<View>(R.id.chip_language).performClick()
        waitFor { rows(R.id.rv_streams).size == 2 }
        assertEquals("Language: EN", main.findViewById<TextView>(R.id.chip_language).text.toString())
        // Row 1 is the English option. Its click starts the player with the URL of the series'
        // episode 5101, built from the base URL, the credentials, the id and the container.
        rows(R.id.rv_streams)[1].performClick()
        var started: Intent? = null
        // nextStartedActivity is polled and stored in started once it is non-null, since the start
        // can follow an asynchronous step.
        waitFor { shadowOf(main).nextStartedActivity?.also { started = it } != null }
        assertEquals(server.baseUrl.trimEnd('/') + "/series/demo/demo123/5101.mkv", started!!.getStringExtra("STREAM_URL"))

        // Back closes the panel; Play plays the focused (selected) episode from the series' own listing.
        main.onBackPressedDispatcher.onBackPressed()
        waitFor { main.findViewById<View>(R.id.panel_streams).visibility == View.GONE }
        // Focus arrives from the season button, so the row's focus listener runs even if the row kept focus through a rebind.
        main.findViewById<View>(R.id.btn_season_selector).requestFocus()
        assertTrue(rows(R.id.rv_episodes)[0].requestFocus())
        main.findViewById<View>(R.id.btn_play).performClick()
        waitFor { shadowOf(main).nextStartedActivity?.also { started = it } != null }
        assertEquals(server.baseUrl.trimEnd('/') + "/series/demo/demo123/5101.mkv", started!!.getStringExtra("STREAM_URL"))
        // Season 2, chosen above, travels in EXTRA_SEASON_NUM.
        assertEquals(2, started!!.getIntExtra("EXTRA_SEASON_NUM", 0))
    }

    @Test
    fun anEpisodeMarkedWatchedShowsOnItsRowInBothSeriesScreens() {
        open()
        waitFor { rows(R.id.rv_episodes).size == 2 }
        // A long press on the second episode opens a dialog, and its item 0 marks the episode
        // watched.
        rows(R.id.rv_episodes)[1].performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // If the dialog's list has no child view yet, the list view itself is passed as the
        // clicked view.
        dialog.listView.performItemClick(dialog.listView.getChildAt(0) ?: dialog.listView, 0, 0)
        waitFor { rows(R.id.rv_episodes)[1].text(R.id.tv_subtitle).startsWith("WATCHED") }
        // The first episode's subtitle still starts with EPISODE, so only the chosen episode
        // changed.
        assertTrue(rows(R.id.rv_episodes)[0].text(R.id.tv_subtitle).startsWith("EPISODE"))

        // SeriesDetailActivity is opened for the same series, 401, to check that the mark is
        // stored and not only shown in the fragment.
        val intent = Intent(main, SeriesDetailActivity::class.java).putExtra("SERIES_ID", "401").putExtra("SERIES_NAME", "Harbour Lights")
        val activity = Robolectric.buildActivity(SeriesDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_episodes)
        waitFor {
            // The list is laid out 2000 px tall inside the wait so both episode rows are bound on
            // each check.
            list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1280, 2000)
            list.childCount == 2 && list.getChildAt(1).findViewById<View>(R.id.iv_watched_indicator).visibility == View.VISIBLE
        }
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.iv_watched_indicator).visibility)
    }
}
