/*
 * Drives PlayerActivity under Robolectric with intents from PlaybackHelper.buildPlayerIntent
 * against a stub Xtream server started fresh for each test. It checks what the media3 player and
 * the screen do: resume positions, the subtitle, audio and aspect menus, continue-watching, the
 * next-episode prompt and episode panel, 404 and 503 handling, touch gestures, volume, the sources
 * sheet, debrid link recovery and the playback watchdog. Virtual time is moved by idling the main
 * looper. playUntil also sleeps in real time, because the player's playback thread runs on its
 * own. Some tests start more stub servers or write shared preferences, and the watchdog test
 * resets PlaybackHelper's static probe fields in its finally block.
 */
package com.renvalor.debridxtreamiptv.player.stabilized

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import app.di.ApplicationComponent
import com.renvalor.debridxtreamiptv.MainApplication
import repository.XtreamRepository
import java.time.Duration
import androidx.test.core.app.ApplicationProvider
import app.player.PlaybackHelper
import app.player.PlayerFragment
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
import android.view.MotionEvent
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

    /**
     * Builds the activity from a player intent and runs it through setup, that is create, start
     * and resume. Every activity made here gets the title "Title" and the channel "News One".
     */
    private fun start(url: String, type: ContentType, id: String, startPosition: Long? = null, epgId: String? = null) = Robolectric.buildActivity(
        PlayerActivity::class.java,
        PlaybackHelper.buildPlayerIntent(context, url, "Title", channelName = "News One", epgChannelId = epgId, startPosition = startPosition,
            contentId = id, contentType = type, posterUrl = null),
    ).setup()

    @Test
    fun movieResumesAtTheGivenPositionAndStopsWithTheScreen() {
        val url = buildVodStreamUrl(server.baseUrl, "demo", "demo123", "301", "mp4")
        // The movie starts at 60 000 ms, and the check below allows up to 2 s of play past that
        // point.
        val controller = start(url, ContentType.MOVIE, "301", startPosition = 60_000L)
        val player = controller.get().player!!
        assertEquals(url, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(player.currentPosition in 60_000L..62_000L)


        // Subtitles switched off from the player's menu.
        controller.get().findViewById<android.view.View>(R.id.btn_player_subtitles).performClick()
        val menu = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Item 0 of the subtitle menu is Off. Clicking it must add the text track type to the
        // disabled types and dismiss the dialog.
        assertEquals("Off", menu.listView.adapter.getItem(0))
        menu.listView.performItemClick(null, 0, 0L)
        // Runs the queued click handling on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(C.TRACK_TYPE_TEXT in player.trackSelectionParameters.disabledTrackTypes)
        assertFalse(menu.isShowing)

        // Pausing and then stopping the screen must leave the player with playWhenReady false.
        controller.pause().stop()
        assertFalse(player.playWhenReady)
    }

    /** Lets the player's clock run (100 ms steps) until [done] holds; fails after 15 s. */
    private fun playUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // idleFor advances the main looper's virtual clock by 100 ms, and the sleep gives the
            // playback thread real time to act. The 15 s limit is counted in wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /**
     * Reaches the app's repositories through its generated component.
     */
    private val component get() = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent

    /**
     * Sets the stub account's credentials on the Xtream repository.
     */
    private fun signIn() = (component.xtreamRepositoryProvider.get() as XtreamRepository).setCredentials(server.baseUrl, "demo", "demo123")

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun aMovieStartsAtItsSavedPositionAndLeavesTheNewOneForContinueWatching() {
        signIn()
        val history = component.watchedStateRepositoryProvider.get() as WatchedStateRepository
        // Saves 120 000 ms of progress for movie 301. The intent below carries no startPosition,
        // so the player is expected to take this saved value.
        runBlocking { history.saveProgress(WatchedStateEntity("301", "MOVIE", progressMs = 120_000L), false, 1L) }
        val url = buildVodStreamUrl(server.baseUrl, "demo", "demo123", "301", "mp4")
        val controller = Robolectric.buildActivity(PlayerActivity::class.java, PlaybackHelper.buildPlayerIntent(context, url, "The Long Road",
            contentId = "301", contentType = ContentType.MOVIE, posterUrl = null)).setup()
        waitFor { controller.get().player != null }
        val player = controller.get().player!!
        waitFor { player.currentPosition >= 120_000L }
        // A position under 125 000 ms shows the player began at the saved point and not further
        // on.
        assertTrue(player.currentPosition < 125_000L)

        // Seeking to 900 000 ms before stopping gives a new position for the continue-watching
        // cache and the watched-state history to record.
        player.seekTo(900_000L)
        shadowOf(Looper.getMainLooper()).idle()
        controller.pause().stop()
        val saved = LocalCache(context).getContinueWatching().single()
        assertEquals("301", saved.contentId)
        assertTrue(saved.position >= 900_000L)
        // The history value is awaited rather than read once, and it must reach the new position.
        waitFor { runBlocking { history.getWatchedState("301")!!.progressMs } >= 900_000L }

        LicenseManager.instance = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateToTab("home")
        // The home tab's continue-watching row must show a card titled with the intent's title,
        // "The Long Road".
        waitFor { main.findViewById<View>(R.id.rv_continue_watching)?.visibility == View.VISIBLE }
        val card = main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_continue_watching).getChildAt(0)
        assertEquals("The Long Road", card.findViewById<TextView>(R.id.tv_continue_title).text.toString())
    }

    @Test
    fun anEpisodeNearItsEndOffersTheNextOneAndPlayNowPlaysIt() {
        signIn()
        // Episode 5001 of series 401 starts at 2 640 000 ms (44 minutes), near its end, so the
        // next-episode prompt is expected to appear.
        val url = server.baseUrl + "series/demo/demo123/5001.mp4"
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, PlaybackHelper.buildPlayerIntent(context, url, "Arrival",
            startPosition = 2_640_000L, contentId = "5001", contentType = ContentType.EPISODE, posterUrl = null, seriesTitle = "Harbour Lights",
            episodeTitle = "Arrival", seasonNum = 1, episodeNum = 1, seriesId = "401")).setup().get()
        val player = activity.player!!
        val prompt = activity.findViewById<View>(R.id.view_next_episode_prompt)
        playUntil { prompt.visibility == View.VISIBLE }
        // The stub's next episode after "Arrival" in the season is "The Ledger".
        assertEquals("The Ledger", activity.findViewById<TextView>(R.id.tv_next_episode_title).text.toString())

        activity.findViewById<View>(R.id.btn_play_now).performClick()
        // Play now switches the media item to 5002, and the prompt must be hidden afterwards.
        waitFor { activity.player?.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/series/demo/demo123/5002.mp4") }
        assertEquals(View.GONE, prompt.visibility)
    }

    /** A server that answers 503 to its first request and passes the later ones on to [target]. */
    private class BusyOnce(private val target: String) {
        /**
         * Counts every request, including the refused first one, so the test can tell whether a
         * retry has happened.
         */
        val requests = java.util.concurrent.atomic.AtomicInteger()
        /**
         * Binding to port 0 takes a free port on the loopback address, and baseUrl reads back the
         * port chosen.
         */
        private val http = com.sun.net.httpserver.HttpServer.create(java.net.InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                if (requests.incrementAndGet() == 1) {
                    // A length of -1 sends the 503 with no body.
                    exchange.sendResponseHeaders(503, -1)
                } else {
                    // Copies only the request path onto target, fetches the bytes and replies 200
                    // with the whole body length.
                    val body = java.net.URL(target.trimEnd('/') + exchange.requestURI.path).readBytes()
                    exchange.sendResponseHeaders(200, body.size.toLong())
                    exchange.responseBody.write(body)
                }
                exchange.close()
            }
            start()
        }
        val baseUrl = "http://127.0.0.1:${http.address.port}/"
        fun stop() = http.stop(0)
    }

    @Test
    fun a404GivesUpWithItsMessageWhileA503IsRetriedAfterTheBackoff() {
        // Movie 999 is absent from the stub, so its stream request ends in a 404.
        val missing = start(buildVodStreamUrl(server.baseUrl, "demo", "demo123", "999", "mp4"), ContentType.MOVIE, "999", startPosition = 1_000L).get()
        val message = missing.findViewById<TextView>(R.id.tv_player_error)
        playUntil { message.visibility == View.VISIBLE }
        assertEquals("HTTP 404", message.text.toString())
        val failed = missing.player!!
        // Another 6 s of looper time (30 steps of 200 ms) must not bring a new player. The 404 is
        // not retried, and the failed player stays idle.
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)) }
        assertTrue(missing.player === failed)
        assertEquals(androidx.media3.common.Player.STATE_IDLE, failed.playbackState)

        val busy = BusyOnce(server.baseUrl)
        try {
            val activity = start(buildVodStreamUrl(busy.baseUrl, "demo", "demo123", "301", "mp4"), ContentType.MOVIE, "301", startPosition = 1_000L).get()
            val deadline = System.currentTimeMillis() + 5_000
            // Waits up to 5 s of real time for the first request, then 300 ms more, to show that
            // no second request arrives before the backoff.
            while (busy.requests.get() == 0 && System.currentTimeMillis() < deadline) Thread.sleep(20)
            Thread.sleep(300)
            // At this point only the refused first request has reached the server.
            assertEquals(1, busy.requests.get())
            // The looper time advanced by playUntil lets the backoff run out. The retry then gets
            // a 200, the player becomes ready and the error text stays hidden.
            playUntil { activity.player!!.playbackState == androidx.media3.common.Player.STATE_READY }
            assertTrue(busy.requests.get() >= 2)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_player_error).visibility)
        } finally {
            busy.stop()
        }
    }

    @Test
    fun aChosenAudioTrackIsChosenAgainForTheSameStream() {
        val url = buildVodStreamUrl(server.baseUrl, "demo", "demo123", "302", "mkv")
        // Gives the language of the selected track in the first selected audio group, or null when
        // no audio is selected.
        fun audioLanguage(activity: PlayerActivity): String? = activity.player!!.currentTracks.groups
            .filter { it.type == C.TRACK_TYPE_AUDIO && it.isSelected }
            .firstNotNullOfOrNull { g -> (0 until g.length).firstOrNull { g.isTrackSelected(it) }?.let { g.getTrackFormat(it).language } }

        val first = start(url, ContentType.MOVIE, "302", startPosition = 1_000L)
        playUntil { audioLanguage(first.get()) == "en" }
        first.get().findViewById<View>(R.id.btn_player_audio).performClick()
        val menu = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Stream 302 offers two audio choices, and item 1 is expected to switch the audio to fr.
        assertEquals(2, menu.listView.adapter.count)
        menu.listView.performItemClick(null, 1, 1L)
        playUntil { audioLanguage(first.get()) == "fr" }
        // Lets 2 s of looper time pass before the first activity is torn down.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        first.pause().stop().destroy()

        // A new activity for the same URL must select fr again without any use of the menu.
        val again = start(url, ContentType.MOVIE, "302", startPosition = 1_000L)
        playUntil { audioLanguage(again.get()) == "fr" }
    }

    @Test
    fun theAspectDialogSetsThePicturesResizeMode() {
        val activity = start(buildVodStreamUrl(server.baseUrl, "demo", "demo123", "301", "mp4"), ContentType.MOVIE, "301", startPosition = 1_000L).get()
        activity.findViewById<View>(R.id.btn_aspect_ratio).performClick()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Item 2 of the aspect dialog is Zoom, which must set RESIZE_MODE_ZOOM on the fragment's
        // PlayerView and close the dialog.
        assertEquals("Zoom", dialog.listView.adapter.getItem(2))
        dialog.listView.performItemClick(null, 2, 2L)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM, activity.host!!.playerView.resizeMode)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theEpisodePanelAndButtonsStepThroughTheSeason() {
        signIn()
        val url = server.baseUrl + "series/demo/demo123/5002.mp4"
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, PlaybackHelper.buildPlayerIntent(context, url, "The Ledger",
            startPosition = 1_000L, contentId = "5002", contentType = ContentType.EPISODE, posterUrl = null, seriesTitle = "Harbour Lights",
            episodeTitle = "The Ledger", seasonNum = 1, episodeNum = 2, seriesId = "401")).setup().get()
        fun playing() = activity.player?.currentMediaItem?.localConfiguration?.uri.toString()
        // Waits until the view model's series playlist holds both episodes of the season.
        waitFor { activity.host!!.playerViewModel().seriesPlaylistState.value?.originalList?.size == 2 }

        // The panel lists the season with the playing episode marked; picking another plays it.
        activity.findViewById<View>(R.id.btn_episodes).performClick()
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_episodes)
        waitFor { list.childCount == 2 }
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("The Ledger", second.findViewById<TextView>(R.id.tv_title).text.toString())
        // Only the playing episode, 5002 at position 1, shows the now-playing marker, while the
        // badge at position 0 is gone.
        assertEquals(context.getString(R.string.c_now_playing_marker), second.findViewById<TextView>(R.id.tv_playing_badge).text.toString())
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_playing_badge).visibility)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { playing().endsWith("/series/demo/demo123/5001.mp4") }
        // Choosing an episode from the panel also closes the episode browser.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.view_episode_browser).visibility)

        // Next and previous step along the season.
        activity.findViewById<View>(R.id.btn_next_episode).performClick()
        waitFor { playing().endsWith("/series/demo/demo123/5002.mp4") }
        activity.findViewById<View>(R.id.btn_prev_episode).performClick()
        waitFor { playing().endsWith("/series/demo/demo123/5001.mp4") }
    }

    @Test
    fun aDoubleTapOnTheRightHalfSeeksTenSecondsOn() {
        val activity = start(buildVodStreamUrl(server.baseUrl, "demo", "demo123", "301", "mp4"), ContentType.MOVIE, "301", startPosition = 60_000L).get()
        val player = activity.player!!
        playUntil { player.playbackState == androidx.media3.common.Player.STATE_READY }
        player.pause()
        val before = player.currentPosition
        // The x coordinate is three quarters of the way across the fragment's view, which is in
        // its right half.
        val x = activity.host!!.requireView().width * 0.75f
        val t = android.os.SystemClock.uptimeMillis()
        // Sends two taps 150 ms apart, each a down followed by an up 50 ms later. The main looper
        // then runs the resulting seek.
        listOf(Triple(t, t, android.view.MotionEvent.ACTION_DOWN), Triple(t, t + 50, android.view.MotionEvent.ACTION_UP),
            Triple(t + 150, t + 150, android.view.MotionEvent.ACTION_DOWN), Triple(t + 150, t + 200, android.view.MotionEvent.ACTION_UP),
        ).forEach { (down, time, action) -> activity.dispatchTouchEvent(android.view.MotionEvent.obtain(down, time, action, x, 100f, 0)) }
        shadowOf(Looper.getMainLooper()).idle()
        // The jump must be 10 s, allowing 1 s either way. The player was paused, so playback adds
        // nothing to the difference.
        assertTrue(player.currentPosition - before in 9_000L..11_000L)
    }

    @Test
    fun theVolumeBadgeOfADragGoesAwayAfterTheFingerLifts() {
        val activity = start(buildVodStreamUrl(server.baseUrl, "demo", "demo123", "301", "mp4"), ContentType.MOVIE, "301", startPosition = 1_000L).get()
        val fragment = activity.host as PlayerFragment
        val x = fragment.requireView().width * 0.75f
        val t = SystemClock.uptimeMillis()
        // An upward drag from y 400 to 200 in the right half, with events 20 ms apart; the test
        // expects this to show the volume badge.
        listOf(400f to MotionEvent.ACTION_DOWN, 300f to MotionEvent.ACTION_MOVE, 200f to MotionEvent.ACTION_MOVE, 200f to MotionEvent.ACTION_UP)
            .forEachIndexed { i, (y, action) -> activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, x, y, 0)) }
        assertEquals(View.VISIBLE, fragment.toastView!!.visibility)
        // One second of looper time after the lift is enough for the badge to be hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(View.GONE, fragment.toastView!!.visibility)
    }

    @Test
    fun theVolumeButtonMutesAndRestores() {
        val audio = context.getSystemService(android.media.AudioManager::class.java)
        // The music volume is set to 5 before the activity starts, so the slider must read 5.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 5, 0)
        val activity = start(buildVodStreamUrl(server.baseUrl, "demo", "demo123", "301", "mp4"), ContentType.MOVIE, "301", startPosition = 1_000L).get()
        val slider = activity.findViewById<android.widget.SeekBar>(R.id.volume_progress)
        assertEquals(5, slider.progress)
        activity.findViewById<View>(R.id.btn_player_volume).performClick()
        // The first click mutes the stream and moves the slider to 0, and the second click must
        // restore a non-zero level.
        assertEquals(0, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC))
        assertEquals(0, slider.progress)
        activity.findViewById<View>(R.id.btn_player_volume).performClick()
        assertTrue(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) > 0)
    }

    @Test
    fun theSourcesSheetPlaysTheMoviesOtherSourceFromWhereItWas() {
        // Each stub loads its own JSON fixture, and all three are stopped in the finally block.
        val tmdb = tmdbstub.TmdbStubServer(File("../stubs/tmdb/tmdb-data.json")).start()
        val addon = addonstub.AddonStubServer(File("../stubs/addon/addon-data.json")).start()
        val debrid = debridstub.DebridStubServer(File("../stubs/debrid/debrid-data.json")).start()
        try {
            // Points the app's tmdb host at the tmdb stub and its addon host at the debrid stub,
            // and supplies an API key.
            context.getSharedPreferences(api.ServiceHosts.PREFS, Context.MODE_PRIVATE).edit()
                .putString(api.ServiceHosts.TMDB_BASE_URL, tmdb.baseUrl + "3/")
                .putString(api.ServiceHosts.ADDON_BASE_URL, debrid.baseUrl)
                .putString(api.ServiceHosts.TMDB_API_KEY, "local-tmdb-key").commit()
            context.getSharedPreferences("credentials", Context.MODE_PRIVATE).edit().putString("real_debrid_key", "rd-local-key").commit()
            // Registers the addon stub's manifest URL, from which the sheet gathers sources.
            app.settings2.AddonRepository(context).saveStremioAddonUrls(listOf(addon.baseUrl + "manifest.json"))
            val url = buildVodStreamUrl(server.baseUrl, "demo", "demo123", "301", "mp4")
            val activity = Robolectric.buildActivity(PlayerActivity::class.java, PlaybackHelper.buildPlayerIntent(context, url, "Harbor Lights",
                startPosition = 30_000L, contentId = "301", contentType = ContentType.MOVIE, posterUrl = null, imdbId = "tt9000001")).setup().get()
            activity.findViewById<View>(R.id.btn_player_sources).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val sheet = activity.supportFragmentManager.findFragmentByTag("player_movie_sources") as app.series.SourcesSheet
            // The sheet fills its sources asynchronously. The wanted source has an infoHash of
            // forty "a" characters, matched case-insensitively.
            waitFor { sheet.sources.any { it.infoHash.equals("a".repeat(40), ignoreCase = true) } }
            val pick = sheet.sources.indexOfFirst { it.infoHash.equals("a".repeat(40), ignoreCase = true) }
            // Collects the Buttons in the sheet's view tree depth-first. The click below uses the
            // index of the source to pick its button.
            fun buttonsOf(view: View): List<View> = if (view is android.widget.Button) listOf(view)
                else if (view is android.view.ViewGroup) (0 until view.childCount).flatMap { buttonsOf(view.getChildAt(it)) } else emptyList()
            buttonsOf(sheet.dialog!!.window!!.decorView)[pick].performClick()
            // The pick must play the debrid stub's dl link for that hash, and the position must
            // carry over from 30 000 ms.
            waitFor { activity.player?.currentMediaItem?.localConfiguration?.uri.toString().equals(debrid.baseUrl + "dl/${"a".repeat(40)}/0", ignoreCase = true) }
            assertTrue(activity.player!!.currentPosition >= 30_000L)
        } finally {
            tmdb.stop(); addon.stop(); debrid.stop()
        }
    }

    @Test
    fun aDebridLinkThatHasExpiredIsResolvedAgainAndAGoneTorrentSaysSo() {
        val debrid = debridstub.DebridStubServer(File("../stubs/debrid/debrid-data.json")).start()
        try {
            context.getSharedPreferences(api.ServiceHosts.PREFS, Context.MODE_PRIVATE).edit().putString(api.ServiceHosts.ADDON_BASE_URL, debrid.baseUrl).commit()
            context.getSharedPreferences("credentials", Context.MODE_PRIVATE).edit().putString("real_debrid_key", "rd-local-key").commit()
            val hash = "d".repeat(40)
            // Plays the debrid stub's dl link for this hash with DEBRID as the source and
            // realdebrid as the provider. The test expects the link to be resolved again and the
            // torrent to be reported with c_history_item_expired.
            val activity = Robolectric.buildActivity(PlayerActivity::class.java, PlaybackHelper.buildPlayerIntent(context, debrid.baseUrl + "dl/$hash/0",
                "Harbor Lights", startPosition = 5_000L, contentId = "tt9000001", contentType = ContentType.MOVIE, posterUrl = null,
                playbackSource = app.player.PlaybackSource.DEBRID, imdbId = "tt9000001", debridInfohash = hash, debridProvider = "realdebrid")).setup().get()
            val message = activity.findViewById<TextView>(R.id.tv_player_error)
            playUntil { message.visibility == View.VISIBLE && message.text.toString() == context.getString(R.string.c_history_item_expired) }
            // The test also expects the host's stream item to have its upmixEscapeUsed flag set
            // after this path.
            assertTrue(activity.host!!.streamItem.upmixEscapeUsed)
        } finally {
            debrid.stop()
        }
    }

    /**
     * A movie's playback wedges (the player's thread stops, as on a stereo route that stopped taking audio, until the
     * 5.1 upmix escape is engaged): the watchdog strikes every 12 s of a still position and, on the third, replays the
     * movie where it stopped with the escape on. A wedge on the escape route probes the primary one, which plays.
     */
    @Test
    fun aMovieWhosePlaybackWedgesIsReplayedWithTheUpmixEscapeWhereItStopped() {
        val url = buildVodStreamUrl(server.baseUrl, "demo", "demo123", "301", "mp4")
        val activity = start(url, ContentType.MOVIE, "301").get()
        // Waits for real playback past 3 s, so there is a position to replay from.
        playUntil { activity.player.let { it != null && it.isPlaying && it.currentPosition > 3_000L } }
        val first = activity.player!!
        val wedged = java.util.concurrent.CountDownLatch(1)
        val giveUp = System.currentTimeMillis() + 30_000
        // Posts a loop to the first player's playback thread that blocks it until probeSuppressed
        // turns true or 30 s pass. This freezes the position that the watchdog watches.
        android.os.Handler(first.playbackLooper).post {
            wedged.countDown()
            while (!PlaybackHelper.probeSuppressed && System.currentTimeMillis() < giveUp) Thread.sleep(5)
        }
        try {
            // Waits up to 10 s for the blocking loop to start.
            assertTrue(wedged.await(10, java.util.concurrent.TimeUnit.SECONDS))
            val stoppedAt = first.currentPosition
            // Advances 30 s of looper time (10 steps of 3 s). Three strikes at 12 s each need 36
            // s, so only two have happened by now and the player is unchanged.
            repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) }
            assertTrue(activity.player === first)
            // Each further 100 ms step moves the watchdog on until its third strike replaces the
            // player.
            playUntil { activity.player != null && activity.player !== first }
            // The replay turned probeSuppressed on, which also ends the loop blocking the first
            // player's thread.
            assertTrue(PlaybackHelper.probeSuppressed)
            val replay = activity.player!!
            assertEquals(url, replay.currentMediaItem!!.localConfiguration!!.uri.toString())
            // The replay uses the same URL and resumes no more than 1 s before where the wedge
            // stopped it.
            assertTrue(replay.currentPosition >= stoppedAt - 1_000L)

            // Wedged again on the escape route: the probe finds the primary route playing, so the escape is released and the movie rebuilt.
            playUntil { replay.isPlaying && replay.currentPosition > stoppedAt + 1_000L }
            val until = System.currentTimeMillis() + 30_000
            // Blocks the replay's playback thread until probeSuppressed goes false again or 30 s
            // pass.
            android.os.Handler(replay.playbackLooper).post { while (PlaybackHelper.probeSuppressed && System.currentTimeMillis() < until) Thread.sleep(5) }
            // Advances 42 s of looper time (14 steps of 3 s), which covers three 12 s strikes on
            // the escape route.
            repeat(14) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) }
            playUntil { activity.player != null && activity.player !== replay }
            // A false probeSuppressed shows that the escape was released, which also ends the loop
            // blocking the replay's thread.
            assertFalse(PlaybackHelper.probeSuppressed)
        } finally {
            // Puts PlaybackHelper's static probe fields back to these values, so later tests in
            // the same run start from them.
            PlaybackHelper.probeSuppressed = false
            PlaybackHelper.lastProbeTime = -300_000L
        }
    }
}
