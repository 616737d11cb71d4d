/*
 * Drives the live player screen end to end under Robolectric. Each test starts a local
 * XtreamStubServer from the JSON data file and points the app's XtreamRepository at it. It then
 * opens PlayerActivity with the intent the live TV screen builds. startNewsOne waits until the
 * OSD's favourites controller holds the zap list, since channel data loads in the background.
 * Tests then press keys or click views and poll with waitFor, or with runClock where retry delays
 * need the main looper's clock to move. They cover the channels drawer, the channel browser, the
 * favourite star, reconnect retries, zapping, the handoff of a shared preview player and the
 * guide.
 */
package app.player

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.ApplicationComponent
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.buildLiveStreamUrl
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import repository.XtreamRepository
import testing.waitFor
import xtream.XtreamStubServer
import java.io.File
import java.time.Duration

/** The live screen the player holds for a channel of the live TV screen, against the Xtream stand-in. */
@RunWith(RobolectricTestRunner::class)
class LivePlayerScreenTest {
    /**
     * Started fresh before each test and stopped after it; every URL is built from its baseUrl.
     */
    private lateinit var server: XtreamStubServer

    @Before
    fun setUp() {
        // The credentials go on the shared repository before any activity starts, since the screen
        // loads its channels and programmes through it.
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        ((app.generatedComponent() as ApplicationComponent).xtreamRepositoryProvider.get() as XtreamRepository)
            .setCredentials(server.baseUrl, "demo", "demo123")
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Builds the same live URL the screen plays, so tests can compare it with the player's current
     * item's URI.
     */
    private fun url(id: String) = buildLiveStreamUrl(server.baseUrl, "demo", "demo123", id, null)

    /** News One of the News category (or the channel [id]), as the live TV screen hands it over. */
    private fun startNewsOne(shared: Boolean = false, id: String = "101"): LivePlayerScreen {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // liveCategoryId "1" and the ids 101 and 102 give the screen its category and zap order.
        // sharedLivePlayer = true lets it adopt a player offered through PlayerHandoff, as the
        // handoff test shows.
        val intent = PlaybackHelper.buildPlayerIntent(
            context, url(id), "News One", channelName = "News One", epgChannelId = "news.one",
            contentId = id, contentType = ContentType.LIVE_TV, posterUrl = null,
            liveCategoryId = "1", liveChannelIds = arrayListOf("101", "102"), sharedLivePlayer = shared,
        )
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        // The activity's host is the live screen; tests reach its player and views through it.
        val screen = activity.host as LivePlayerScreen
        // The zap list loads in the background; the OSD has it once its collector ran on the main thread.
        waitFor { screen.liveOsd?.favoritesController?.channels?.isNotEmpty() == true }
        return screen
    }

    @Test
    fun theChannelsDrawerListsTheZapListAndItsCategoriesDrawerTunesAnotherCategorysChannel() {
        val screen = startNewsOne()
        val player = screen.player!!
        // Opening the channels drawer lists the category's zap list: two rows, the second for News
        // Two.
        screen.requireView().findViewById<View>(R.id.btn_live_channels).performClick()
        val surf = screen.requireView().findViewById<RecyclerView>(R.id.rv_live_surf)
        waitFor { rowTexts(surf).size == 2 && "News Two" in rowTexts(surf)[1] }

        // DPAD_LEFT from the channel list moves to the categories drawer, which shows three
        // categories.
        screen.requireActivity().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        val categories = screen.requireView().findViewById<RecyclerView>(R.id.rv_live_cats)
        waitFor { rowTexts(categories).size == 3 }
        // The second category holds only Sport Live. Clicking its row tunes stream 201 and updates
        // the zap banner's name.
        categories.getChildAt(1).performClick()
        waitFor { rowTexts(surf).size == 1 && "Sport Live" in rowTexts(surf)[0] }
        surf.getChildAt(0).performClick()
        waitFor { player.currentMediaItem!!.mediaId == "201" }
        assertEquals("Sport Live", screen.text(R.id.live_zap_name))
    }

    @Test
    fun menuOpensTheChannelBrowserWhoseCategoryAndChannelClicksTuneAChannel() {
        val screen = startNewsOne()
        val player = screen.player!!
        // MENU opens the channel browser, which shows three categories and the current category's
        // two channels.
        screen.requireActivity().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        val browser = screen.requireView().findViewById<View>(R.id.view_channel_browser)
        val categories = screen.requireView().findViewById<RecyclerView>(R.id.rv_browser_categories)
        val channels = screen.requireView().findViewById<RecyclerView>(R.id.rv_browser_channels)
        waitFor { browser.visibility == View.VISIBLE && rowTexts(categories).size == 3 && rowTexts(channels).size == 2 }

        categories.getChildAt(1).performClick()
        waitFor { rowTexts(channels).size == 1 && "Sport Live" in rowTexts(channels)[0] }
        channels.getChildAt(0).performClick()
        waitFor { player.currentMediaItem!!.mediaId == "201" }
        // Tuning a channel from the browser also closes it.
        assertEquals(View.GONE, browser.visibility)
    }

    @Test
    fun theStarShowsAndTogglesTheChannelsLiveFavourite() {
        // This is the same repository instance the screen uses, so favourites written here are
        // seen by the screen.
        val repository = (ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent).xtreamRepositoryProvider.get() as XtreamRepository
        // The test expects this call to leave 101 as a favourite before the screen opens, so the
        // star starts filled.
        runBlocking { repository.startSyncJob("101", "live", "News One", null) }
        val screen = startNewsOne()
        val star = screen.requireView().findViewById<ImageView>(R.id.live_fav_icon)
        waitFor { shadowOf(star.drawable).createdFromResId == R.drawable.ic_live_star_filled }

        // Each click toggles the favourite. The first removes it from favoritesDao, and the second
        // stores it again under the channel's name.
        screen.requireView().findViewById<View>(R.id.btn_live_fav).performClick()
        waitFor { shadowOf(star.drawable).createdFromResId == R.drawable.ic_live_star }
        assertEquals(false, runBlocking { repository.favoritesDao.findFavorite("101") })
        screen.requireView().findViewById<View>(R.id.btn_live_fav).performClick()
        waitFor { shadowOf(star.drawable).createdFromResId == R.drawable.ic_live_star_filled }
        assertEquals(listOf("News One"), runBlocking { repository.favoritesDao.getAll().map { it.name } })
    }

    /** The texts of each row a list shows. */
    private fun rowTexts(list: RecyclerView): List<List<String>> = (0 until list.childCount).map { textsOf(list.getChildAt(it)) }

    @Test
    fun aFailingChannelIsRetriedTwiceUnderTheReconnectBannerThenShowsItsError() {
        // Channel 999 makes the server answer 404. The screen retries under the reconnect banner
        // and, after two retries, shows the HTTP error.
        val screen = startNewsOne(id = "999")
        val banner = screen.requireView().findViewById<View>(R.id.layout_reconnect_banner)
        // runClock is used here, not waitFor, because the retry delays are timed on the main
        // looper and pass only when its clock advances.
        runClock { banner.visibility == View.VISIBLE }
        assertTrue(screen.text(R.id.tv_reconnect_banner), screen.text(R.id.tv_reconnect_banner).startsWith("Reconnecting "))
        val message = screen.requireView().findViewById<TextView>(R.id.tv_player_error)
        runClock { message.visibility == View.VISIBLE }
        assertEquals("HTTP 404", message.text.toString())
        assertEquals(2, screen.session.retryCount)
    }

    /** Lets the main looper's clock run (100 ms steps) until [done] holds; fails after 15 s. */
    private fun runClock(done: () -> Boolean) {
        // The 15 s limit is wall time, not looper time, so a condition that never holds fails
        // instead of spinning forever.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The short real sleep lets background work post its results to the looper between
            // clock steps.
            Thread.sleep(20)
        }
    }

    private fun LivePlayerScreen.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun liveChannelPlaysAndChannelUpZapsToTheNextChannelOfItsCategory() {
        val screen = startNewsOne()
        val player = screen.player!!
        // The first channel plays exactly the URL built for id 101.
        assertEquals(url("101"), player.currentMediaItem!!.localConfiguration!!.uri.toString())
        // The number comes with the zap list, the programme with the now/next: both load in the background.
        waitFor { screen.text(R.id.live_now_title) == "Morning Bulletin" && screen.text(R.id.live_bug_number) == "001" }
        assertEquals("News One", screen.text(R.id.live_zap_name))

        // CHANNEL_UP steps to the next channel of the category's zap list, 102, and keeps playing.
        screen.requireActivity().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP))
        waitFor { screen.text(R.id.live_now_title) == "World Report" }
        assertEquals(url("102"), player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals("102", player.currentMediaItem!!.mediaId)
        assertTrue(player.playWhenReady)
        assertEquals("News Two", screen.text(R.id.live_zap_name))
        assertEquals("World Report", screen.text(R.id.live_zap_now))
        // The on-screen number is three digits wide: 002 for News Two.
        assertEquals("002", screen.text(R.id.live_bug_number))

    }

    @Test
    fun theLiveTvScreensPreviewPlayerIsAdoptedAndHandedBackOnExit() {
        // This player is built and offered for URL 101 before the screen starts; with
        // sharedLivePlayer the screen takes this very instance.
        val preview = ExoPlayer.Builder(ApplicationProvider.getApplicationContext()).build()
        PlayerHandoff.offer(preview, url("101"), "101", null)
        val screen = startNewsOne(shared = true)
        assertSame(preview, screen.player)

        // Back with no panel open takes the frame on screen and hands the player back as the screen closes.
        val activity = screen.requireActivity()
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { activity.isFinishing }
        // After closing, the screen holds no player, and PlayerHandoff returns the same instance
        // under the same URL. The test then releases it itself.
        assertEquals(null, screen.player)
        assertSame(preview, PlayerHandoff.take(url("101")))
        preview.release()
    }

    @Test
    fun liveGuideListsTheCategorysChannelsWithTheirProgrammes() {
        val screen = startNewsOne()
        // The guide button shows the overlay with one row for each channel of the category.
        screen.requireView().findViewById<View>(R.id.btn_live_guide).performClick()
        val guide = screen.requireView().findViewById<RecyclerView>(R.id.rv_live_guide)
        val rows = { (0 until guide.childCount).map { guide.getChildAt(it) } }
        // Programmes arrive after the channels, so the wait lasts until both rows hold a text
        // containing "·".
        waitFor { rows().size == 2 && rows().all { row -> textsOf(row).any { it.contains("·") } } }
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.live_guide_overlay).visibility)
        val first = textsOf(rows()[0])
        val second = textsOf(rows()[1])
        assertTrue(first.toString(), "News One" in first && "Morning Bulletin" in first && "Business Hour" in first)
        assertTrue(second.toString(), "News Two" in second && "World Report" in second)
    }

    /**
     * Collects the text of every TextView under a view, depth first in child order; other leaf
     * views add nothing.
     */
    private fun textsOf(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }
}
