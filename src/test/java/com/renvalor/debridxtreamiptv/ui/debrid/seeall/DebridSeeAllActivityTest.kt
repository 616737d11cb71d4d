/*
 * Robolectric tests of DebridSeeAllActivity showing the trending_movies row from a local TMDB stub
 * server. It pages until an empty page arrives, and a tapped title opens MovieDetailActivity.
 * Titles stay unmarked when a stored vod favourite shares their number. When the first page is
 * refused, the error shows instead of the grid. The open helper writes the server URL and an API
 * key into the ServiceHosts preferences before building the activity. The local waitFor advances
 * both the main looper's clock and real time, so background requests and grid layout both
 * progress.
 */
package com.renvalor.debridxtreamiptv.ui.debrid.seeall

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import api.ServiceHosts
import app.db.iptv.FavoriteDao
import app.di.ApplicationComponent
import app.sources.VodItem
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.local.entity.FavoriteEntity
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import kotlinx.coroutines.runBlocking
import mg.DiscoveryViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tmdbstub.TmdbStubServer
import java.io.File
import java.time.Duration

/**
 * The key the TMDB stub accepts; the refusal test passes a different one.
 */
private const val TMDB_KEY = "local-tmdb-key"

/** A debrid home row's see-all grid, page after page from the TMDB stand-in. */
@RunWith(RobolectricTestRunner::class)
class DebridSeeAllActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own started server, stopped
     * in tearDown.
     */
    private val tmdb = TmdbStubServer(File("../stubs/tmdb/tmdb-data.json")).start()

    @After
    fun tearDown() = tmdb.stop()

    private fun open(key: String): DebridSeeAllActivity {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // commit writes synchronously, so the activity built below reads this base URL (with "3/"
        // appended) and the key.
        context.getSharedPreferences(ServiceHosts.PREFS, Context.MODE_PRIVATE).edit()
            .putString(ServiceHosts.TMDB_BASE_URL, tmdb.baseUrl + "3/").putString(ServiceHosts.TMDB_API_KEY, key).commit()
        val intent = Intent(context, DebridSeeAllActivity::class.java)
            .putExtra(DebridSeeAllActivity.EXTRA_ROW_ID, "trending_movies")
            .putExtra(DebridSeeAllActivity.EXTRA_ROW_TITLE, "Trending Movies")
        return Robolectric.buildActivity(DebridSeeAllActivity::class.java, intent).setup().get()
    }

    private fun waitFor(done: () -> Boolean) {
        // Gives up after 15 seconds of wall-clock time, with check throwing
        // IllegalStateException("timed out").
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Frames (the grid's layout, which binds the load-more row) need the clock to move.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The real sleep lets request threads run between looper steps.
            Thread.sleep(20)
        }
    }

    @Test
    fun theGridLoadsEveryPageOfTheRowWithAViewModelFromTheGraph() {
        val activity = open(TMDB_KEY)
        // assertSame proves the activity's viewModel is the instance ViewModelProvider keeps for
        // this activity, not a separately built one.
        assertSame(activity.viewModel, ViewModelProvider(activity)[DiscoveryViewModel::class.java])
        assertEquals("Trending Movies", activity.findViewById<TextView>(R.id.tv_see_all_title).text.toString())

        // Showing the last title asks for the next page until one comes back empty (the second here).
        waitFor { !activity.adapter.hasMore && activity.adapter.items.size == 3 }
        assertEquals(listOf("Night Train to Lyon", "Harbor Lights", "Old Orchard"),
            activity.adapter.items.map { (it as VodItem).title })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rv_see_all_grid).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pb_see_all).visibility)

        // A title opens the movie detail with the row as its source rail.
        activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_see_all_grid).getChildAt(1).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(MovieDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("9001", detail.getStringExtra("MOVIE_ID"))
        assertEquals("7.4", detail.getStringExtra("MOVIE_RATING"))
        assertEquals("Trending Movies", detail.getStringExtra("SOURCE_RAIL"))
    }

    @Test
    fun aServerFavouriteWithATitlesNumberLeavesTheTitleUnmarked() {
        val component = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent
        // The favourite is inserted through the app's own DAO before the activity opens, so it is
        // present when the row loads.
        runBlocking { (component.favoriteDaoProvider.get() as FavoriteDao).insertFavorite(FavoriteEntity(streamId = "9001", type = "vod", name = "Server Film")) }
        val activity = open(TMDB_KEY)
        waitFor { !activity.adapter.hasMore && activity.adapter.items.size == 3 }
        // All three stay false, including Harbor Lights with id 9001, so a vod favourite with the
        // same number does not mark a TMDB title.
        assertEquals(listOf(false, false, false), activity.adapter.items.map { (it as VodItem).favorite })
    }

    @Test
    fun aRefusedFirstPageShowsItsErrorInsteadOfTheGrid() {
        // A key the stub does not accept makes the first page request fail with 401.
        val activity = open("wrong-key")
        waitFor { activity.findViewById<View>(R.id.tv_see_all_message).visibility == View.VISIBLE }
        assertTrue(activity.findViewById<TextView>(R.id.tv_see_all_message).text.contains("401"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rv_see_all_grid).visibility)
        // After a failed first page, the adapter stops asking for more.
        assertFalse(activity.adapter.hasMore)
    }
}
