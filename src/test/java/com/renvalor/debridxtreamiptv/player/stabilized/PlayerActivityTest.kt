package com.renvalor.debridxtreamiptv.player.stabilized

import android.content.Context
import android.os.Looper
import android.widget.TextView
import app.di.ApplicationComponent
import com.renvalor.debridxtreamiptv.MainApplication
import repository.XtreamRepository
import java.time.Duration
import androidx.test.core.app.ApplicationProvider
import app.player.PlaybackHelper
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.buildLiveStreamUrl
import com.renvalor.debridxtreamiptv.data.model.buildVodStreamUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.media3.common.C
import com.debridxtream.tv.R
import xtream.XtreamStubServer
import android.view.View
import app.dispatch2.LicenseManager
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import com.renvalor.debridxtreamiptv.ui.MainActivity
import kotlinx.coroutines.runBlocking
import prefs.LocalCache
import repository.WatchedStateRepository
import testing.waitFor
import java.io.File

/** The player started with the app's intent for the stand-in server's channel and movie. */
@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private lateinit var server: XtreamStubServer
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
    }

    @After
    fun tearDown() = server.stop()

    private fun start(url: String, type: ContentType, id: String, startPosition: Long? = null, epgId: String? = null) = Robolectric.buildActivity(
        PlayerActivity::class.java,
        PlaybackHelper.buildPlayerIntent(context, url, "Title", channelName = "News One", epgChannelId = epgId, startPosition = startPosition,
            contentId = id, contentType = type, posterUrl = null),
    ).setup()

    @Test
    fun movieResumesAtTheGivenPositionAndStopsWithTheScreen() {
        val url = buildVodStreamUrl(server.baseUrl, "demo", "demo123", "301", "mp4")
        val controller = start(url, ContentType.MOVIE, "301", startPosition = 60_000L)
        val player = controller.get().player!!
        assertEquals(url, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(player.currentPosition in 60_000L..62_000L)


        // Subtitles switched off from the player's menu.
        controller.get().findViewById<android.view.View>(R.id.btn_player_subtitles).performClick()
        val menu = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Off", menu.listView.adapter.getItem(0))
        menu.listView.performItemClick(null, 0, 0L)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(C.TRACK_TYPE_TEXT in player.trackSelectionParameters.disabledTrackTypes)
        assertFalse(menu.isShowing)

        controller.pause().stop()
        assertFalse(player.playWhenReady)
    }

    /** Lets the player's clock run (100 ms steps) until [done] holds; fails after 15 s. */
    private fun playUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private val component get() = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent

    private fun signIn() = (component.xtreamRepositoryProvider.get() as XtreamRepository).setCredentials(server.baseUrl, "demo", "demo123")

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun aMovieStartsAtItsSavedPositionAndLeavesTheNewOneForContinueWatching() {
        signIn()
        val history = component.watchedStateRepositoryProvider.get() as WatchedStateRepository
        runBlocking { history.saveProgress(WatchedStateEntity("301", "MOVIE", progressMs = 120_000L), false, 1L) }
        val url = buildVodStreamUrl(server.baseUrl, "demo", "demo123", "301", "mp4")
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, PlaybackHelper.buildPlayerIntent(context, url, "The Long Road",
            contentId = "301", contentType = ContentType.MOVIE, posterUrl = null)).setup()
        val player = controller.get().player!!
        waitFor { player.currentPosition >= 120_000L }
        assertTrue(player.currentPosition < 125_000L)

        player.seekTo(900_000L)
        shadowOf(Looper.getMainLooper()).idle()
        controller.pause().stop()
        val saved = LocalCache(context).getContinueWatching().single()
        assertEquals("301", saved.contentId)
        assertTrue(saved.position >= 900_000L)
        waitFor { runBlocking { history.getWatchedState("301")!!.progressMs } >= 900_000L }

        LicenseManager.instance = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateToTab("home")
        waitFor { main.findViewById<View>(R.id.rv_continue_watching)?.visibility == View.VISIBLE }
        val card = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_continue_watching).getChildAt(0)
        assertEquals("The Long Road", card.findViewById<TextView>(R.id.tv_continue_title).text.toString())
    }

    @Test
    fun anEpisodeNearItsEndOffersTheNextOneAndPlayNowPlaysIt() {
        signIn()
        val url = server.baseUrl + "series/demo/demo123/5001.mp4"
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, PlaybackHelper.buildPlayerIntent(context, url, "Arrival",
            startPosition = 2_640_000L, contentId = "5001", contentType = ContentType.EPISODE, posterUrl = null, seriesTitle = "Harbour Lights",
            episodeTitle = "Arrival", seasonNum = 1, episodeNum = 1, seriesId = "401")).setup().get()
        val player = activity.player!!
        val prompt = activity.findViewById<View>(R.id.view_next_episode_prompt)
        playUntil { prompt.visibility == View.VISIBLE }
        assertEquals("The Ledger", activity.findViewById<TextView>(R.id.tv_next_episode_title).text.toString())

        activity.findViewById<View>(R.id.btn_play_now).performClick()
        waitFor { activity.player?.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/series/demo/demo123/5002.mp4") }
        assertEquals(View.GONE, prompt.visibility)
    }
}
