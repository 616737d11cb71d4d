/*
 * Exercises the TV home inside MainActivity against a local XtreamStubServer. Data is put in place
 * before the activity starts: a catalogue synced through the graph's repository, favourites
 * written to its DAO, and watch history and recent channels saved in LocalCache. Most tests open
 * the home route, wait for a row to turn visible, force a layout with row, then click or key
 * through cards and check the intents each action starts. Started activities come from the
 * activity's shadow queue, which also holds the activation launch, so started and the
 * generateSequence scans pass over entries of other types.
 */
package app.home

import android.os.Looper
import android.view.View
import android.view.KeyEvent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.ApplicationComponent
import app.dispatch2.LicenseManager
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.SourceType
import com.renvalor.debridxtreamiptv.data.model.SyncProgress
import com.renvalor.debridxtreamiptv.data.model.SyncState
import com.renvalor.debridxtreamiptv.data.model.SyncType
import androidx.preference.PreferenceManager
import com.renvalor.debridxtreamiptv.ui.MainActivity
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import app.series.SeriesFragment
import app.movie.detail.VodBrowseFragment
import org.robolectric.annotation.Config
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import app.settings2.ContinueWatchingCache
import prefs.LocalCache
import repository.XtreamRepository
import xtream.XtreamStubServer
import java.io.File
import testing.openSyncedMain
import testing.waitFor
import android.content.Intent
import app.player.LivePlayerScreen
import app.player.PlaybackHelper
import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem
import com.renvalor.debridxtreamiptv.data.model.buildLiveStreamUrl
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity

/**
 * The TV home in MainActivity's content_container, reached by its "home" route (behind the
 * licence gate, which still sends the launcher to activation), with rows from the synced
 * catalogue, the favourites table and the local watch history.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class HomeFragmentTest {
    /**
     * A field initialiser gives each test its own server, since JUnit builds a new instance for
     * every test method; tearDown stops it.
     */
    private val server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()

    @After
    fun tearDown() = server.stop()

    /**
     * Lays the list out at 1920 wide and up to 400 tall, so its children exist. It then reads each
     * card's title from the first of several title ids the card has, falling back to the card
     * itself as a TextView for chip rows.
     */
    private fun row(main: MainActivity, id: Int): List<String> {
        val rv = main.findViewById<RecyclerView>(id)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1920, 400)
        return (0 until rv.childCount).map { i ->
            val card = rv.getChildAt(i)
            (card.findViewById<TextView>(R.id.tv_card_title) ?: card.findViewById(R.id.tv_continue_title)
                ?: card.findViewById(R.id.tv_title) ?: card.findViewById(R.id.tv_channel_name) ?: card as TextView).text.toString()
        }
    }

    /**
     * Sends only the key down, then idles the main looper so that focus changes posted by the
     * handlers land before the caller checks focus.
     */
    private fun press(view: View, keyCode: Int) {
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun dpadLeftFromARowsFirstCardFocusesTheSidebarAndRightComesBack() {
        // A history entry makes the Continue Watching row show, so the row has a first card to
        // focus.
        LocalCache(ApplicationProvider.getApplicationContext()).saveContinueWatching(
            ContinueWatchingItem("301", "The Long Road", ContentType.MOVIE, position = 600_000, duration = 1_200_000, lastWatched = 2))
        LicenseManager.instance = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateToTab("home")
        waitFor { main.findViewById<View>(R.id.rv_continue_watching)?.visibility == View.VISIBLE }
        // The sidebar starts with Search, Home and Live TV.
        assertEquals(listOf("Search", "Home", "Live TV"), row(main, R.id.rv_sidebar).take(3))
        // Called only for its layout pass, so the row's first child exists.
        row(main, R.id.rv_continue_watching)
        val card = main.findViewById<RecyclerView>(R.id.rv_continue_watching).getChildAt(0)
        // Focus must succeed here, or the key presses below would start from the wrong view.
        assertTrue(card.requestFocus())

        // Left from the first card leaves the row for the sidebar's first entry.
        press(card, KeyEvent.KEYCODE_DPAD_LEFT)
        val sidebar = main.findViewById<RecyclerView>(R.id.rv_sidebar)
        assertTrue(sidebar.getChildAt(0).isFocused)
        // Right from the sidebar returns to the same card it left.
        press(sidebar.getChildAt(0), KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(card.isFocused)

        // The sidebar's settings entry shows its tooltip while focused.
        val settingsItem = main.findViewById<View>(R.id.sidebar_settings_item)
        assertTrue(settingsItem.requestFocus())
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.home_tooltip).visibility)
        assertEquals("Settings", main.findViewById<TextView>(R.id.home_tooltip).text.toString())
        // Moving focus off the settings entry hides the tooltip again.
        assertTrue(card.requestFocus())
        assertEquals(View.GONE, main.findViewById<View>(R.id.home_tooltip).visibility)

        // Holding select on the card shows its Open/Remove actions.
        card.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1))
        // The key down carries a repeat count of 1, which is how a held key appears, and that
        // shows the card's inline actions.
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.qi_actions).visibility)
    }

    @Test
    fun theHomeRouteShowsTheRowsFromTheDatabaseAndTheHistoryWithAViewModelFromTheGraph() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        val component = app.generatedComponent() as ApplicationComponent
        val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
        // Credentials are set directly, with no login call, before the sync.
        repository.setCredentials(server.baseUrl, "demo", "demo123")
        runBlocking {
            repository.getSyncCoordinator().sync(SyncType.INITIAL, true)
            repository.favoritesDao.insertFavorite(FavoriteEntity(streamId = "101", type = "live", name = "News One"))
        }
        val history = LocalCache(app)
        // lastWatched orders the history: 2 is newer than 1, so The Long Road leads the row
        // checked below.
        history.saveContinueWatching(ContinueWatchingItem("302", "Laugh Track", ContentType.MOVIE, position = 60_000, duration = 1_200_000, lastWatched = 1))
        history.saveContinueWatching(ContinueWatchingItem("301", "The Long Road", ContentType.MOVIE, position = 600_000, duration = 1_200_000, lastWatched = 2))

        LicenseManager.instance = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateToTab("home")
        // Waiting for top series to show means the catalogue rows have been filled.
        waitFor { main.findViewById<View>(R.id.rv_top_series)?.visibility == View.VISIBLE }

        val home = main.supportFragmentManager.findFragmentById(R.id.content_container) as HomeFragment
        // The fragment's viewModel is the instance held in its ViewModelStore, not a second copy.
        assertSame(home.viewModel, ViewModelProvider(home)[HomeViewModel::class.java])
        // The view model's repository is the graph's own instance.
        assertSame(repository, home.viewModel.repository)
        assertEquals(listOf("The Long Road", "Laugh Track", "Midnight Velvet"), row(main, R.id.rv_top_movies))
        assertEquals(listOf("Harbour Lights"), row(main, R.id.rv_top_series))
        assertEquals(listOf("Drama", "Comedy", "Adults", "Crime"), row(main, R.id.rv_categories))
        assertEquals(listOf("News One"), row(main, R.id.rv_favorites))
        assertEquals(listOf("The Long Road", "Laugh Track"), row(main, R.id.rv_continue_watching))
        // No recent live channel was saved, so that row stays hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.rv_recent_live).visibility)
        assertEquals("The Long Road", main.findViewById<TextView>(R.id.tv_hero_title).text.toString())
        // The licence gate stays in force: the launcher still leaves for activation.
        assertTrue(main.isFinishing)

        // A top-10 movie opens its detail.
        main.findViewById<RecyclerView>(R.id.rv_top_movies).getChildAt(0).performClick()
        // Drains started activities until it reaches the detail activity, passing over the
        // activation launch; first throws if the queue ends without one.
        val detail = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component!!.className == MovieDetailActivity::class.java.name }
        assertEquals("301", detail.getStringExtra("MOVIE_ID"))
        // The hero's Watch plays the featured movie from the server.
        main.findViewById<View>(R.id.btn_hero_watch).performClick()
        val play = shadowOf(main).nextStartedActivity
        // The path is joined straight onto baseUrl, so this expects baseUrl to end with a slash.
        assertEquals(server.baseUrl + "movie/demo/demo123/301.mp4", play.getStringExtra("STREAM_URL"))

        // Long-press on a Continue Watching card shows its inline Open and Remove; Remove
        // (ActionHandler) drops it from the history, notes when, and reloads the row without it.
        val card = main.findViewById<RecyclerView>(R.id.rv_continue_watching).getChildAt(0)
        // The card is the first one, The Long Road, in the order checked above.
        card.performLongClick()
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.qi_actions).visibility)
        card.findViewById<View>(R.id.qi_remove).performClick()
        // The key is "MOVIE:301", the type and id of the removed card.
        assertTrue(ContinueWatchingCache.removedAt.containsKey("MOVIE:301"))
        // Removal reloads the row asynchronously, so the adapter is polled until one item is left.
        waitFor { home.continueWatchingAdapter.items.size == 1 }
        assertEquals(listOf("Laugh Track"), row(main, R.id.rv_continue_watching))
        // The removal also reaches the stored history, not just the row.
        assertEquals(listOf("Laugh Track"), history.getContinueWatching().map { it.title })

        // The sidebar's Series entry switches the tab.
        row(main, R.id.rv_sidebar)
        // The row call before this lays out the sidebar, so child 4, the Series entry, exists.
        main.findViewById<RecyclerView>(R.id.rv_sidebar).getChildAt(4).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.content_container) is SeriesFragment)
    }

    @Test
    fun aCategoryChipOpensTheMoviesTabOnItsOwnCategory() {
        val main = openSyncedMain(server.baseUrl, "home")
        waitFor { main.findViewById<View>(R.id.rv_categories)?.visibility == View.VISIBLE }
        val chips = main.findViewById<RecyclerView>(R.id.rv_categories)
        // Lays out the chip row so the Comedy chip can be found by its text.
        row(main, R.id.rv_categories)
        (0 until chips.childCount).map { chips.getChildAt(it) as TextView }.first { it.text == "Comedy" }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val movies = main.supportFragmentManager.findFragmentById(R.id.content_container) as VodBrowseFragment
        // The movies tab resolves its category asynchronously, so the category's name is polled
        // before the check.
        waitFor { movies.selectedCategoryName != null }
        assertEquals("Comedy", movies.selectedCategoryName)
    }

    @Test
    fun aFinishedSyncBringsItsCatalogueToTheOpenHomeAndOnceHeldAnyLaterStateReloadsIt() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        val repository = (app.generatedComponent() as ApplicationComponent).xtreamRepositoryProvider.get() as XtreamRepository
        // Only credentials are set: nothing is synced yet, so the home first loads an empty
        // catalogue.
        repository.setCredentials(server.baseUrl, "demo", "demo123")
        LicenseManager.instance = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateToTab("home")
        shadowOf(Looper.getMainLooper()).idle()
        val home = main.supportFragmentManager.findFragmentById(R.id.content_container) as HomeFragment
        // Loading must finish before an empty top-10 list can be trusted as a result.
        waitFor { !home.viewModel.uiState.value.isLoading }
        assertEquals(emptyList<Any>(), home.viewModel.uiState.value.top10Movies)

        // The sync's SUCCESS reaches the open home (SyncStateCollector 0).
        runBlocking { repository.getSyncCoordinator().sync(SyncType.INITIAL, true) }
        // No navigation happens here, so the open home must react to the sync's progress on its
        // own.
        waitFor { home.viewModel.uiState.value.top10Movies.isNotEmpty() }
        assertEquals(listOf("The Long Road", "Laugh Track", "Midnight Velvet"), row(main, R.id.rv_top_movies))

        // With the catalogue held, a later state that is no success (a failed background sync)
        // reloads as well: the rows follow the home-rows choice stored since.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("home_movie_categories", setOf("11")).commit()
        // An ERROR progress for a background sync is published directly, with no sync running.
        repository.getSyncCoordinator().updateProgress(SyncProgress(SyncType.BACKGROUND, SyncState.ERROR, 0, 0, 0, 0, ""))
        // The home-rows choice saved above limits top movies to the one movie in that category.
        waitFor { home.viewModel.uiState.value.top10Movies.size == 1 }
        assertEquals(listOf("Laugh Track"), row(main, R.id.rv_top_movies))
    }

    /**
     * Returns the graph's repository with this test's server credentials set on it.
     */
    private fun repository(): XtreamRepository = ((ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent()
        as ApplicationComponent).xtreamRepositoryProvider.get() as XtreamRepository).apply { setCredentials(server.baseUrl, "demo", "demo123") }

    /**
     * Builds the live URL through the same builder the app uses, for this server and account.
     */
    private fun liveUrl(id: String) = buildLiveStreamUrl(server.baseUrl, "demo", "demo123", id, null)

    /** The next activity of [type] that [main] started (the launcher's activation start is passed over). */
    private fun started(main: MainActivity, type: Class<*> = PlayerActivity::class.java): Intent {
        // Each poll drains the queue up to the first match, so intents skipped on the way are gone
        // for later calls.
        var found: Intent? = null
        // waitFor retries because the start can arrive after the click returns.
        waitFor { found = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.component!!.className == type.name }; found != null }
        return found!!
    }

    @Test
    fun aChannelThePlayerStartsAndOneItZapsToShowInTheRecentLiveRow() {
        // Called only to set the credentials on the graph's repository before the player starts.
        repository()
        // The intent lists channels 101 and 102, so the player has a next channel to zap to.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, PlaybackHelper.buildPlayerIntent(
            ApplicationProvider.getApplicationContext(), liveUrl("101"), "News One", contentId = "101", contentType = ContentType.LIVE_TV,
            posterUrl = null, liveCategoryId = "1", liveChannelIds = arrayListOf("101", "102"))).setup().get()
        val screen = player.host as LivePlayerScreen
        // Waits until the OSD's channel list has loaded before zapping.
        waitFor { screen.liveOsd?.favoritesController?.channels?.isNotEmpty() == true }
        player.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP))
        // CHANNEL_UP moves from 101 to 102, the next id in the list.
        waitFor { screen.player!!.currentMediaItem!!.mediaId == "102" }

        val main = openSyncedMain(server.baseUrl, "home")
        waitFor { main.findViewById<View>(R.id.rv_recent_live)?.visibility == View.VISIBLE }
        // Both channels the player played are shown, the latest first.
        assertEquals(listOf("News Two", "News One"), row(main, R.id.rv_recent_live))
    }

    @Test
    fun aRecentChannelAndALiveFavouritePlayTheirChannel() {
        // A recent channel with its logo URL, which the click below passes on as CHANNEL_LOGO.
        LocalCache(ApplicationProvider.getApplicationContext()).addRecentLiveChannel(RecentLiveChannelItem("102", "News Two", server.baseUrl + "logo102.png"))
        runBlocking { repository().favoritesDao.insertFavorite(FavoriteEntity(streamId = "101", type = "live", name = "News One")) }
        val main = openSyncedMain(server.baseUrl, "home")
        // The two rows load independently, so the wait covers both before any click.
        waitFor { main.findViewById<View>(R.id.rv_recent_live)?.visibility == View.VISIBLE && main.findViewById<View>(R.id.rv_favorites).visibility == View.VISIBLE }
        row(main, R.id.rv_recent_live)
        main.findViewById<RecyclerView>(R.id.rv_recent_live).getChildAt(0).performClick()
        // Clicking the first recent card starts the player on channel 102 as live TV.
        val recent = started(main)
        assertEquals(liveUrl("102"), recent.getStringExtra("STREAM_URL"))
        assertEquals(ContentType.LIVE_TV.name, recent.getStringExtra("CONTENT_TYPE"))
        assertEquals(server.baseUrl + "logo102.png", recent.getStringExtra("CHANNEL_LOGO"))
        row(main, R.id.rv_favorites)
        main.findViewById<RecyclerView>(R.id.rv_favorites).getChildAt(0).performClick()
        // A live favourite plays its channel through the same live URL form.
        assertEquals(liveUrl("101"), started(main).getStringExtra("STREAM_URL"))
    }

    @Test
    fun aContinueWatchingCardResumesWhereItStoppedAndItsOpenOpensTheDetail() {
        // The movie stopped at 600000 ms, halfway through its 1200000 ms.
        LocalCache(ApplicationProvider.getApplicationContext()).saveContinueWatching(
            ContinueWatchingItem("301", "The Long Road", ContentType.MOVIE, position = 600_000, duration = 1_200_000, lastWatched = 2))
        val main = openSyncedMain(server.baseUrl, "home")
        waitFor { main.findViewById<View>(R.id.rv_continue_watching)?.visibility == View.VISIBLE }
        row(main, R.id.rv_continue_watching)
        val card = main.findViewById<RecyclerView>(R.id.rv_continue_watching).getChildAt(0)
        card.performClick()
        val resume = started(main)
        assertEquals(server.baseUrl + "movie/demo/demo123/301.mp4", resume.getStringExtra("STREAM_URL"))
        // The saved position becomes START_POSITION, so playback resumes at 600000 ms.
        assertEquals(600_000L, resume.getLongExtra("START_POSITION", 0))

        // The long press reveals the card's actions, whose Open leads to the movie detail and not
        // to the player.
        card.performLongClick()
        card.findViewById<View>(R.id.qi_open).performClick()
        assertEquals("301", started(main, MovieDetailActivity::class.java).getStringExtra("MOVIE_ID"))
    }

    @Test
    fun theContinueWatchingRowLeavesTheDebridTitlesToTheDebridHome() {
        val history = LocalCache(ApplicationProvider.getApplicationContext())
        history.saveContinueWatching(ContinueWatchingItem("301", "The Long Road", ContentType.MOVIE, position = 600_000, lastWatched = 1))
        // The debrid entry is the newer one, yet only the Xtream entry shows in the row.
        history.saveContinueWatching(ContinueWatchingItem("MOVIE:${"a".repeat(40)}:Harbor Lights:DEBRID", "Harbor Lights",
            ContentType.MOVIE, position = 5_000, lastWatched = 2, sourceType = SourceType.DEBRID, tmdbId = "9001"))
        val main = openSyncedMain(server.baseUrl, "home")
        waitFor { main.findViewById<View>(R.id.rv_continue_watching)?.visibility == View.VISIBLE }
        assertEquals(listOf("The Long Road"), row(main, R.id.rv_continue_watching))
    }

    @Test
    fun anEpisodesContinueWatchingCardResumesTheEpisodesOwnStreamUnderItsKey() {
        // The episode's own stream id is the key's last field, 5002, and the URL below uses it
        // with the item's containerExtension.
        val key = "series:401:s1:e2:5002"
        LocalCache(ApplicationProvider.getApplicationContext()).saveContinueWatching(ContinueWatchingItem(key, "Harbour Lights",
            ContentType.EPISODE, position = 4_090, duration = 2_750_000, lastWatched = 2, seriesId = "401", seasonNumber = 1,
            episodeNumber = 2, seriesTitle = "Harbour Lights", containerExtension = "mp4"))
        val main = openSyncedMain(server.baseUrl, "home")
        waitFor { main.findViewById<View>(R.id.rv_continue_watching)?.visibility == View.VISIBLE }
        row(main, R.id.rv_continue_watching)
        main.findViewById<RecyclerView>(R.id.rv_continue_watching).getChildAt(0).performClick()
        val resume = started(main)
        // The stream is the episode's, under series/, not one built from the series id 401.
        assertEquals(server.baseUrl + "series/demo/demo123/5002.mp4", resume.getStringExtra("STREAM_URL"))
        assertEquals(4_090L, resume.getLongExtra("START_POSITION", 0))
        assertEquals(ContentType.EPISODE.name, resume.getStringExtra("CONTENT_TYPE"))
        // The history key itself goes out as CONTENT_ID, with series, season and episode as
        // separate extras.
        assertEquals(key, resume.getStringExtra("CONTENT_ID"))
        assertEquals("401", resume.getStringExtra("EXTRA_SERIES_ID"))
        assertEquals(1, resume.getIntExtra("EXTRA_SEASON_NUM", 0))
        assertEquals(2, resume.getIntExtra("EXTRA_EPISODE_NUM", 0))
    }
}
