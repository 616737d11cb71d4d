/*
 * Robolectric tests of SeriesDetailActivity for series 401, served by a local Xtream stub server.
 * The server's credentials are set on the app's XtreamRepository before each test. start builds
 * the activity with the extras the app passes and waits until season 1's two episodes are listed.
 * list forces a fixed-size measure and layout, so the RecyclerView's children reflect its current
 * data whenever they are read. The tests cover season switching by click and by D-pad focus, the
 * play intents, marking an episode watched from its long-press menu, and the resume card built
 * from saved progress.
 */
package com.renvalor.debridxtreamiptv.ui.series

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.ApplicationComponent
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import repository.WatchedStateRepository
import app.database.files.PlaybackUrlBuilder
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import repository.XtreamRepository
import xtream.XtreamStubServer
import java.io.File
import testing.waitFor

/** The series detail screen, started as the app starts it, over the Xtream stand-in's series 401. */
@RunWith(RobolectricTestRunner::class)
class SeriesDetailActivityTest {
    private lateinit var server: XtreamStubServer
    private lateinit var activity: SeriesDetailActivity

    /**
     * A getter, so every use fetches the component from the current application object.
     */
    private val component get() =
        ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent

    @Before
    fun setUp() {
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        (component.xtreamRepositoryProvider.get() as XtreamRepository).setCredentials(server.baseUrl, "demo", "demo123")
    }

    private fun start() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), SeriesDetailActivity::class.java)
            .putExtra("SERIES_ID", "401").putExtra("SERIES_NAME", "Harbour Lights").putExtra("IS_DEBRID", false)
        activity = Robolectric.buildActivity(SeriesDetailActivity::class.java, intent).setup().get()
        // Every test relies on season 1's two episodes being listed when start returns.
        waitFor { list(R.id.rv_episodes).size == 2 }
    }

    @After
    fun tearDown() = server.stop()

    private fun list(id: Int): List<View> {
        val rv = activity.findViewById<RecyclerView>(id)
        // Each call re-measures at an exact 1280×2000 size, so adapter changes made since the last
        // call appear among the children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1280, 2000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheSeasonsAndEpisodesOfTheSeriesInfoAndSwitchesSeason() {
        start()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.detail_container).visibility)
        assertEquals(listOf("Season 1", "Season 2"), list(R.id.rv_seasons).map { it.text(R.id.tv_season_name) })
        assertEquals(listOf("Arrival", "The Ledger"), list(R.id.rv_episodes).map { it.text(R.id.tv_title) })
        // Season 1 has two episodes and season 2 has one, giving three in total.
        assertEquals("2 seasons · 3 episodes", activity.findViewById<TextView>(R.id.tv_season_episode_count).text.toString())
        assertEquals("Play S01 · E01", activity.findViewById<TextView>(R.id.btn_watch_now).text.toString())
        activity.findViewById<View>(R.id.btn_watch_now).performClick()
        val play = shadowOf(activity).nextStartedActivity
        // The stream URL combines the server base, the demo credentials set in setUp and the first
        // episode's id 5001.
        assertEquals(server.baseUrl + "series/demo/demo123/5001.mp4", play.getStringExtra("STREAM_URL"))
        assertEquals(1, play.getIntExtra("EXTRA_EPISODE_NUM", 0))
        // an episode row (EpisodeViewHolder) plays its own episode
        list(R.id.rv_episodes)[1].performClick()
        // Row 1 is The Ledger, so its intent carries episode number 2.
        assertEquals(2, shadowOf(activity).nextStartedActivity.getIntExtra("EXTRA_EPISODE_NUM", 0))

        list(R.id.rv_seasons)[1].performClick()
        // Clicking season 2 reloads the episode list, which then holds that season's single
        // episode.
        waitFor { list(R.id.rv_episodes).size == 1 }
        assertEquals("Storm Warning", list(R.id.rv_episodes)[0].text(R.id.tv_title))
        assertEquals("Season 2", activity.findViewById<TextView>(R.id.btn_season_selector).text.toString())
    }

    @Test
    fun theSeasonShownFirstIsMarkedInTheSeasonList() {
        start()
        // Only the first season, whose episodes start shows, is selected.
        assertEquals(listOf(true, false), list(R.id.rv_seasons).map { it.isSelected })
    }

    @Test
    @Config(qualifiers = "television")
    fun dpadFocusOnAnEpisodeMakesItThePlayedOneAndOnASeasonShowsItsEpisodes() {
        start()
        // requestFocus returns true only when the row takes focus; focusing episode 2 retargets
        // the watch button.
        assertTrue(list(R.id.rv_episodes)[1].requestFocus())
        assertEquals("Play S01 · E02", activity.findViewById<TextView>(R.id.btn_watch_now).text.toString())
        assertTrue(list(R.id.rv_seasons)[1].requestFocus())
        waitFor { list(R.id.rv_episodes).size == 1 }
        assertEquals("Storm Warning", list(R.id.rv_episodes)[0].text(R.id.tv_title))
    }

    @Test
    fun aLongPressMarksTheEpisodeWatchedUnderItsKey() {
        start()
        list(R.id.rv_episodes)[1].performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Clicking the menu's first item is the action that marks the episode watched.
        dialog.listView.performItemClick(null, 0, 0)
        waitFor { list(R.id.rv_episodes)[1].findViewById<View>(R.id.iv_watched_indicator).visibility == View.VISIBLE }

        // watchKeyFor turns the second episode into the key its watched state is stored under; !!
        // fails the test if there is no key.
        val key = activity.seriesSeasonUi.watchKeyFor(activity.seriesSeasonUi.currentEpisodes.let { (it as List<*>)[1] as app.series.EpisodeItem })!!
        val repo = component.watchedStateRepositoryProvider.get() as WatchedStateRepository
        assertTrue(runBlocking { repo.getWatchedState(key) }!!.isWatched)
        // One of season 1's two episodes is now watched.
        waitFor { activity.findViewById<TextView>(R.id.tv_season_progress).text.toString() == "1 of 2 watched" }
    }

    @Test
    fun progressSavedByThePlayerShowsTheResumeCardWithTheMinutesLeft() {
        // The key for The Ledger, episode 2 (id 5002) of season 1 in series 401, so the saved
        // progress attaches to that episode.
        val key = PlaybackUrlBuilder.buildEpisodeUrl(1, "5002", "401", "The Ledger", 2)
        val repo = component.watchedStateRepositoryProvider.get() as WatchedStateRepository
        // Saved before start, so the screen finds it on first load. 1_375_000 of 2_750_000 ms is
        // 50%, leaving 1375 s, which is 22 whole minutes (1375 / 60 ≈ 22.9).
        runBlocking { repo.setWatched(WatchedStateEntity(key, "EPISODE", progressMs = 1_375_000, durationMs = 2_750_000), false, 1L) }
        start()
        waitFor { activity.findViewById<View>(R.id.layout_resume).visibility == View.VISIBLE }

        // The card names season 1, episode 2 from the saved key.
        assertEquals("Continue S1 · E2", activity.findViewById<TextView>(R.id.tv_resume_label).text.toString())
        // 2750 s is 45 whole minutes; half of it is left.
        assertEquals("50% · 22 min left", activity.findViewById<TextView>(R.id.tv_resume_right).text.toString())
        assertEquals("The Ledger", activity.findViewById<TextView>(R.id.tv_resume_ep_title).text.toString())
    }
}
