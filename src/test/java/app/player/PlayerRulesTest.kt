/*
 * Runs PlayerActivity against a local XtreamStubServer to check several playback rules. It covers
 * how the error controller schedules retries and shows the reconnect banner, and how a movie
 * stopped near its end is marked watched and leaves continue watching. It also checks that an
 * episode's chosen audio language carries over to the next episode, and that the time bar's seek
 * step grows with key repeats. play builds the intent and starts the activity. run advances the
 * main looper's clock and until polls with it, so looper-timed delays pass in test time.
 */
package app.player

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.test.core.app.ApplicationProvider
import app.di.ApplicationComponent
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import prefs.LocalCache
import repository.WatchedStateRepository
import repository.XtreamRepository
import xtream.XtreamStubServer
import java.io.File
import java.time.Duration

/** The rules under the player's jobs: the recovery's HTTP and backoff rules with the reconnect banner, the end of a movie, a series' remembered track. */
@RunWith(RobolectricTestRunner::class)
class PlayerRulesTest {
    private lateinit var server: XtreamStubServer
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Read anew on each use, so each access goes to the application's current component.
     */
    private val component get() = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent

    @Before
    fun setUp() {
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        (component.xtreamRepositoryProvider.get() as XtreamRepository).setCredentials(server.baseUrl, "demo", "demo123")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The episode number is the id's last digit, and seriesId is set only for episodes, so 5001
     * and 5002 are episodes 1 and 2 of series 401.
     */
    private fun play(path: String, type: ContentType, id: String, position: Long): ActivityController<PlayerActivity> =
        Robolectric.buildActivity(PlayerActivity::class.java, PlaybackHelper.buildPlayerIntent(context, server.baseUrl + path, "Title",
            startPosition = position, contentId = id, contentType = type, posterUrl = null, seriesTitle = "Harbour Lights",
            seasonNum = 1, episodeNum = id.last().digitToInt(), seriesId = "401".takeIf { type == ContentType.EPISODE })).setup()

    /**
     * Advances the main looper's clock, running every delayed task that falls due in that span.
     */
    private fun run(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Polls in 100 ms looper steps with short real sleeps, failing after 15 s of wall time.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            run(100)
            Thread.sleep(20)
        }
    }

    /**
     * Builds the PlaybackException that ExoPlayer raises for a bad HTTP status, with each header
     * as a single-value list. The error controller therefore reads the code and any Retry-After as
     * it would from a response.
     */
    private fun httpError(code: Int, vararg headers: Pair<String, String>) = PlaybackException("HTTP $code",
        HttpDataSource.InvalidResponseCodeException(code, null, null, headers.associate { it.first to listOf(it.second) },
            DataSpec(android.net.Uri.EMPTY), ByteArray(0)), PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS)

    @Test
    fun recoveryWaitsOutRetryAfterBacksOffOnOtherErrorsAndGivesUpOnAServersFiveHundredth() {
        val host = play("movie/demo/demo123/301.mp4", ContentType.MOVIE, "301", 10_000L).get().host!!
        val recovery = host.errorController()

        // 429: Retry-After 90 s is capped at 60 s, then the stream plays again where it was.
        recovery.onPlayerError(httpError(429, "Retry-After" to "90"))
        // The player is released at once and rebuilt only when the wait ends.
        assertNull(host.player)
        // After 1.3 s the banner shows the first of four attempts.
        run(1_300)
        assertEquals(View.VISIBLE, host.requireView().findViewById<View>(R.id.layout_reconnect_banner).visibility)
        assertEquals("Reconnecting 1/4…", host.requireView().findViewById<TextView>(R.id.tv_reconnect_banner).text.toString())
        // 1.3 + 53.7 = 55 s is still under the 60 s cap, so there is no player yet. 7 s more
        // passes 60 s, and the player returns.
        run(53_700)
        assertNull(host.player)
        run(7_000)
        assertNotNull(host.player)
        assertEquals(1, host.streamItem.retryCount)

        // A network error: the second attempt waits 2 s plus up to 0.4 s of jitter (a player's release may move the clock on a little).
        recovery.onPlayerError(PlaybackException("offline", java.io.IOException(), PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED))
        assertNull(host.player)
        // At 1 s the 2 s wait plus jitter has not ended; by 3 s it has.
        run(1_000)
        assertNull(host.player)
        run(2_000)
        assertNotNull(host.player)

        // A server error of the Xtream server is final, with its code shown.
        recovery.onPlayerError(httpError(503))
        // The 503 is not retried; the message shows "HTTP" and the code.
        val message = host.requireView().findViewById<TextView>(R.id.tv_player_error)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals("HTTP 503", message.text.toString())
    }

    @Test
    fun aMovieStoppedNearItsEndCountsAsWatchedAndLeavesContinueWatching() {
        // The test takes the start position of 5,500,000 ms as close to the end of movie 302.
        val controller = play("movie/demo/demo123/302.mkv", ContentType.MOVIE, "302", 5_500_000L)
        until { controller.get().player!!.currentPosition >= 5_500_000L }
        // Pause and then stop drive the activity through its stop path.
        controller.pause().stop()
        assertTrue(LocalCache(context).getContinueWatching().none { it.contentId == "302" })
        val history = component.watchedStateRepositoryProvider.get() as WatchedStateRepository
        // The watched state is written in the background, so the test polls until it reads true.
        until { runBlocking { history.getWatchedState("302")?.isWatched } == true }
    }

    @Test
    fun anAudioTrackChosenInOneEpisodeIsChosenInTheNextOfItsSeries() {
        // Returns the language of the selected track in the first selected audio group, or null
        // until tracks are known.
        fun audioLanguage(activity: PlayerActivity): String? = activity.player!!.currentTracks.groups
            .filter { it.type == C.TRACK_TYPE_AUDIO && it.isSelected }
            .firstNotNullOfOrNull { g -> (0 until g.length).firstOrNull { g.isTrackSelected(it) }?.let { g.getTrackFormat(it).language } }

        val first = play("series/demo/demo123/5001.mp4", ContentType.EPISODE, "5001", 1_000L)
        until { audioLanguage(first.get()) == "en" }
        first.get().findViewById<View>(R.id.btn_player_audio).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 1, 1L)
        until { audioLanguage(first.get()) == "fr" }
        // Gives pending looper work 2 s to run before the activity is torn down.
        run(2_000)
        first.pause().stop().destroy()

        // Next episode of the same series: it must start in French instead of English.
        val next = play("series/demo/demo123/5002.mp4", ContentType.EPISODE, "5002", 1_000L)
        until { audioLanguage(next.get()) == "fr" }
    }

    @Test
    fun theTimeBarsSeekStepGrowsWhileTheKeyIsHeld() {
        val activity = play("movie/demo/demo123/301.mp4", ContentType.MOVIE, "301", 100_000L).get()
        val player = activity.player!!
        until { player.playbackState == androidx.media3.common.Player.STATE_READY }
        val timeBar = activity.findViewById<View>(R.id.exo_progress)
        // Shows the controller and sends one DPAD_RIGHT with the given repeat count to the time
        // bar. It returns how far playback moved after 1.2 s.
        fun hold(repeat: Int): Long {
            activity.host!!.playerView.showController()
            run(100)
            val before = player.currentPosition
            timeBar.dispatchKeyEvent(android.view.KeyEvent(0, 0, android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_RIGHT, repeat))
            run(1_200)
            return player.currentPosition - before
        }
        // Repeat 0 moves about 10 s, repeat 8 about 60 s and repeat 20 about 120 s. Each range
        // leaves room for playback running on during the wait.
        assertTrue(hold(0) in 9_000L..11_500L)
        assertTrue(hold(8) in 59_000L..61_500L)
        assertTrue(hold(20) in 119_000L..121_500L)
    }
}


