/*
 * Exercises MainActivity's live route in the classic list style on a television-sized screen
 * against an XtreamStubServer. It covers categories and channels with programme subtitles, playing
 * a channel into PlayerActivity, favourites, the empty state, the now-and-next strip, and jumps by
 * a typed number or letter. setUp starts the server, logs in, clears the EPG cache and builds the
 * activity. Each test then calls open, which can run the catalogue and guide syncs, then stores
 * the classic style and navigates to live. rows and subtitles read the two lists back.
 */
package app.live

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import app.di.ApplicationComponent
import app.media.EpgCache
import com.debridxtream.tv.R
import app.dispatch2.LicenseManager
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.ui.MainActivity
import com.renvalor.debridxtreamiptv.data.model.SyncType
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import repository.XtreamRepository
import xtream.XtreamStubServer
import java.io.File
import java.time.Duration
import testing.clearEpgCache
import testing.waitFor

/** The TV live screen (MainActivity's "live" route in the "classic" style) over the Xtream stand-in: categories of the sync, channels by category with what is on air, play. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class PlayerHolderTest {
    private lateinit var server: XtreamStubServer
    /**
     * Built in setUp after the login, so each test starts from a logged-in activity.
     */
    private lateinit var shell: MainActivity

    @Before
    fun setUp() {
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        val component = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent
        val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
        runBlocking { repository.login(server.baseUrl, "demo", "demo123") }
        LicenseManager.instance = null
        // EpgCache.channelEpgCache is reached through the type rather than an instance, so it
        // outlives a single test. Clearing it keeps programmes cached by another test out of this
        // one.
        clearEpgCache()
        shell = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun open(synced: Boolean) {
        val component = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent
        val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
        // With synced false nothing is fetched beyond the login, which is what the empty-state
        // test relies on.
        if (synced) runBlocking {
            repository.getSyncCoordinator().sync(SyncType.INITIAL, force = true)
            repository.epgRepository.sync()
        }
        // commit writes synchronously, so the classic style is stored before the live tab is
        // opened.
        shell.getSharedPreferences("iptv_settings", 0).edit().putString("live_tv_style", "classic").commit()
        shell.navigateToTab("live")
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Lays the list out at a fixed 1280 by 720 px so its children are bound, then reads each
     * child's title. The channel list uses tv_channel_name, and any other list, such as the
     * categories, uses tv_live_row_title.
     */
    private fun rows(id: Int): List<String> {
        val list = shell.findViewById<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1280, 720)
        val title = if (id == R.id.rv_live_channels) R.id.tv_channel_name else R.id.tv_live_row_title
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(title).text.toString() }
    }

    /**
     * Does no layout of its own; it reads the children left by the most recent rows call, which is
     * why each caller checks rows first.
     */
    private fun subtitles(): List<String> {
        val list = shell.findViewById<RecyclerView>(R.id.rv_live_channels)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_channel_epg).text.toString() }
    }

    @Test
    fun showsTheCategoriesAndTheirChannelsAndPlaysAChosenChannel() {
        open(synced = true)
        waitFor { rows(R.id.rv_live_channels) == listOf("News One", "News Two") }
        // Favorites is listed after the synced categories even though nothing has been favourited
        // yet.
        assertEquals(listOf("News", "Sports", "Adults", "Favorites"), rows(R.id.rv_live_categories))
        waitFor { subtitles() == listOf("Morning Bulletin", "World Report") }

        // Child 1 is Sports in the order just asserted, and its only channel is Sport Live.
        shell.findViewById<RecyclerView>(R.id.rv_live_categories).getChildAt(1).performClick()
        waitFor { rows(R.id.rv_live_channels) == listOf("Sport Live") }

        shell.findViewById<RecyclerView>(R.id.rv_live_channels).getChildAt(0).performClick()
        var started: Intent? = null
        // nextStartedActivityForResult consumes the entry, so the intent is kept in started as
        // soon as it appears.
        waitFor { started = shadowOf(shell).nextStartedActivityForResult?.intent; started != null }
        assertEquals(PlayerActivity::class.java.name, started!!.component!!.className)
        // trimEnd('/') followed by "/live/..." leaves exactly one slash between the base URL and
        // the path, whether or not the base URL ends with one.
        assertEquals(server.baseUrl.trimEnd('/') + "/live/demo/demo123/201.ts", started!!.getStringExtra("STREAM_URL"))
        assertEquals("LIVE_TV", started!!.getStringExtra("CONTENT_TYPE"))
        // The id list holds just 201, the one channel the Sports category showed.
        assertEquals(arrayListOf("201"), started!!.getStringArrayListExtra("LIVE_CHANNEL_IDS"))
        // The player takes the channel from that intent.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, started).setup().get().host!!.player!!
        assertEquals("201", player.currentMediaItem!!.mediaId)
        // The played id is kept under live.lastPlayedChannelId in the fragment's SavedStateHandle,
        // and the cast throws if content_container does not hold a PlayerHolder.
        assertEquals("201", (shell.supportFragmentManager.findFragmentById(R.id.content_container) as PlayerHolder).viewModel.savedStateHandle.get<String>("live.lastPlayedChannelId"))
    }

    @Test
    fun aChannelMadeAFavouriteShowsInTheFavouritesCategory() {
        open(synced = true)
        waitFor { rows(R.id.rv_live_channels) == listOf("News One", "News Two") }
        // A long press on child 1 toggles News Two as a favourite, and the toast text confirms
        // that it was added.
        shell.findViewById<RecyclerView>(R.id.rv_live_channels).getChildAt(1).performLongClick()
        waitFor { ShadowToast.getTextOfLatestToast() == shell.getString(R.string.favorite_added) }

        // Child 3 is Favorites, given the category order News, Sports, Adults, Favorites.
        shell.findViewById<RecyclerView>(R.id.rv_live_categories).getChildAt(3).performClick()
        waitFor { rows(R.id.rv_live_channels) == listOf("News Two") }
        // Its row carries the favourite mark.
        val row = shell.findViewById<RecyclerView>(R.id.rv_live_channels).getChildAt(0)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.iv_channel_favorite).visibility)
        // The category row's detail text counts its channels: one favourite gives "1".
        waitFor { shell.findViewById<RecyclerView>(R.id.rv_live_categories).getChildAt(3).findViewById<TextView>(R.id.tv_live_row_detail).text.toString() == "1" }

        // A second long press removes it again.
        shell.findViewById<RecyclerView>(R.id.rv_live_channels).getChildAt(0).performLongClick()
        waitFor { ShadowToast.getTextOfLatestToast() == shell.getString(R.string.favorite_removed) }
        // Once the favourite is removed, the Favorites category has no channels, so rows returns
        // an empty list.
        waitFor { rows(R.id.rv_live_channels).isEmpty() }
    }

    @Test
    fun theFavouritesCategoryKeepsTheChannelsNumbersAndProgrammesAndThePlayerZapsThroughIt() {
        open(synced = true)
        val repository = (ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent).xtreamRepositoryProvider.get() as XtreamRepository
        // These two calls put 101 and then 201 into the Favorites category, as the later wait
        // shows.
        runBlocking { repository.startSyncJob("101", "live", "News One", null) }
        // The short pause keeps the two calls apart in time; the wait below expects the later one,
        // Sport Live, to come first.
        Thread.sleep(5)
        runBlocking { repository.startSyncJob("201", "live", "Sport Live", null) }
        waitFor { rows(R.id.rv_live_channels) == listOf("News One", "News Two") }
        shell.findViewById<RecyclerView>(R.id.rv_live_categories).getChildAt(3).performClick()
        // rows runs first in the condition, so subtitles reads children from that fresh layout.
        waitFor { rows(R.id.rv_live_channels) == listOf("Sport Live", "News One") && subtitles() == listOf("Match of the Day", "Morning Bulletin") }
        val list = shell.findViewById<RecyclerView>(R.id.rv_live_channels)
        // The numbers stay those of the full channel list, padded to three digits: 003 for Sport
        // Live and 001 for News One, not 001 and 002 by position in Favorites.
        assertEquals(listOf("003", "001"), (0 until 2).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_channel_number).text.toString() })

        list.getChildAt(0).performClick()
        var started: Intent? = null
        waitFor { started = shadowOf(shell).nextStartedActivityForResult?.intent; started != null }
        // LIVE_CATEGORY_ID carries "favorites" rather than the id of a synced category.
        assertEquals("favorites", started!!.getStringExtra("LIVE_CATEGORY_ID"))
        val player = Robolectric.buildActivity(PlayerActivity::class.java, started).setup().get()
        // The cast throws if the live intent produced a host other than LivePlayerScreen.
        val screen = player.host as app.player.LivePlayerScreen
        // The zap list is the favourites: channel up goes from Sport Live to News One.
        waitFor { screen.zapState.state.value?.channels?.map { it.streamId } == listOf("201", "101") }
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP))
        waitFor { screen.player!!.currentMediaItem!!.mediaId == "101" }
    }

    @Test
    fun withNothingSyncedTheScreenAsksForASync() {
        open(synced = false)
        val message = shell.findViewById<TextView>(R.id.tv_live_message)
        waitFor { message.visibility == View.VISIBLE }
        assertEquals("No categories found. Please login and sync.", message.text.toString())
        // Without a sync the category list has no rows at all, not even Favorites.
        assertEquals(emptyList<String>(), rows(R.id.rv_live_categories))
    }

    @Test
    fun theStripShowsTheFocusedChannelsProgrammeNowAndNext() {
        open(synced = true)
        waitFor { rows(R.id.rv_live_channels) == listOf("News One", "News Two") }
        // Outside touch mode, requestFocus can move focus to rows that are focusable but not
        // focusable in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val list = shell.findViewById<RecyclerView>(R.id.rv_live_channels)
        val strip = shell.findViewById<TextView>(R.id.tv_live_epg_strip_subtitle)
        assertTrue(list.getChildAt(0).requestFocus())
        // The programmes arrive from the epg table into the EPG cache; the strip shows them now and next.
        waitFor { EpgCache.channelEpgCache["news.one"] != null }
        // Moving focus to row 1 and back makes row 0 gain focus again after the cache holds News
        // One's programmes, so the strip is filled from them.
        assertTrue(list.getChildAt(1).requestFocus())
        assertTrue(list.getChildAt(0).requestFocus())
        waitFor { strip.text.toString() == "News One  ·  Morning Bulletin  ·  Next: Business Hour" }
    }

    @Test
    fun typingAChannelNumberJumpsToThatChannel() {
        open(synced = true)
        waitFor { rows(R.id.rv_live_channels) == listOf("News One", "News Two") }
        val list = shell.findViewById<RecyclerView>(R.id.rv_live_channels)
        val number = shell.findViewById<TextView>(R.id.tv_live_number)
        // A TV has no touch mode: rows take focus from the remote.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        assertTrue(list.getChildAt(0).requestFocus())

        // The key goes to the focused row, and the overlay shows the typed digit at once.
        list.getChildAt(0).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2))
        assertEquals("2", number.text.toString())
        assertEquals(View.VISIBLE, number.visibility)

        // Advancing the main looper clock by one second lets the pending number entry finish: the
        // overlay hides and focus moves to the second row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        // Lays the list out again so the row focused after the jump is bound before hasFocus is
        // checked.
        rows(R.id.rv_live_channels)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, number.visibility)
        assertTrue(list.getChildAt(1).hasFocus())
        // substringBefore cuts off the programme part, leaving only the channel name at the start
        // of the strip.
        assertEquals("News Two", shell.findViewById<TextView>(R.id.tv_live_epg_strip_subtitle).text.toString().substringBefore("  ·"))
    }

    @Test
    fun typingALetterJumpsToTheNextChannelStartingWithIt() {
        open(synced = true)
        waitFor { rows(R.id.rv_live_channels) == listOf("News One", "News Two") }
        val list = shell.findViewById<RecyclerView>(R.id.rv_live_channels)
        val letter = shell.findViewById<TextView>(R.id.tv_live_number)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        assertTrue(list.getChildAt(0).requestFocus())

        // The search starts after the focused row: N lands on "News Two", not on "News One".
        list.getChildAt(0).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N))
        assertEquals("N", letter.text.toString())
        // Idling runs the focus move; the letter already shows before it runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(list.getChildAt(1).hasFocus())
        // 800 ms later the letter overlay has hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertEquals(View.GONE, letter.visibility)
        // A letter no channel starts with is taken and moves nothing.
        assertTrue(list.getChildAt(1).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q)))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(list.getChildAt(1).hasFocus())

        // LEFT goes back to the chosen category.
        list.getChildAt(1).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        // Child 0 of the categories is News, the category whose channels are listed.
        assertTrue(shell.findViewById<RecyclerView>(R.id.rv_live_categories).getChildAt(0).hasFocus())
    }
}
