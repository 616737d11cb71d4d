package com.renvalor.debridxtreamiptv.ui.debrid.seeall

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import api.ServiceHosts
import app.sources.VodItem
import com.debridxtream.tv.R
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
import tmdb.TmdbStubServer
import java.io.File
import java.time.Duration

/** A debrid home row's see-all grid, page after page from the TMDB stand-in. */
@RunWith(RobolectricTestRunner::class)
class DebridSeeAllActivityTest {
    private val tmdb = TmdbStubServer(File("../stubs/tmdb/tmdb-data.json")).start()

    @After
    fun tearDown() = tmdb.stop()

    private fun open(key: String): DebridSeeAllActivity {
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.getSharedPreferences(ServiceHosts.PREFS, Context.MODE_PRIVATE).edit()
            .putString(ServiceHosts.TMDB_BASE_URL, tmdb.baseUrl).putString(ServiceHosts.TMDB_API_KEY, key).commit()
        val intent = Intent(context, DebridSeeAllActivity::class.java)
            .putExtra(DebridSeeAllActivity.EXTRA_ROW_ID, "trending_movies")
            .putExtra(DebridSeeAllActivity.EXTRA_ROW_TITLE, "Trending Movies")
        return Robolectric.buildActivity(DebridSeeAllActivity::class.java, intent).setup().get()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Frames (the grid's layout, which binds the load-more row) need the clock to move.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @Test
    fun theGridLoadsEveryPageOfTheRowWithAViewModelFromTheGraph() {
        val activity = open(tmdb.apiKey)
        assertSame(activity.viewModel, ViewModelProvider(activity)[DiscoveryViewModel::class.java])
        assertEquals("Trending Movies", activity.findViewById<TextView>(R.id.tv_see_all_title).text.toString())

        // Two titles a page; showing the last title asks for the next page until one comes back empty.
        waitFor { !activity.adapter.hasMore && activity.adapter.items.size == 4 }
        assertEquals(listOf("Northern Star", "Quiet Harbour", "Seoul Night", "Paper Moons"),
            activity.adapter.items.map { (it as VodItem).title })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rv_see_all_grid).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pb_see_all).visibility)
    }

    @Test
    fun aRefusedFirstPageShowsItsErrorInsteadOfTheGrid() {
        val activity = open("wrong-key")
        waitFor { activity.findViewById<View>(R.id.tv_see_all_message).visibility == View.VISIBLE }
        assertTrue(activity.findViewById<TextView>(R.id.tv_see_all_message).text.contains("401"))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rv_see_all_grid).visibility)
        assertFalse(activity.adapter.hasMore)
    }
}
