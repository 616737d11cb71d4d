package com.renvalor.debridxtreamiptv.ui.vod

import addonstub.AddonStubServer
import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import api.ServiceHosts
import app.settings2.AddonRepository
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity
import debridstub.DebridStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tmdbstub.TmdbStubServer
import java.io.File
import testing.waitFor

/** A debrid movie shows its TMDB fields; its watch button lists its sources from the TMDB, addon and debrid stand-ins and plays one. */
@RunWith(RobolectricTestRunner::class)
class MovieDetailSourcesTest {
    private val tmdb = TmdbStubServer(File("../stubs/tmdb/tmdb-data.json")).start()
    private val addon = AddonStubServer(File("../stubs/addon/addon-data.json")).start()
    private val debrid = DebridStubServer(File("../stubs/debrid/debrid-data.json")).start()

    @After
    fun tearDown() {
        tmdb.stop(); addon.stop(); debrid.stop()
    }

    @Test
    fun theWatchButtonListsTheSourcesAndPlaysTheChosenOne() {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        app.getSharedPreferences(ServiceHosts.PREFS, Context.MODE_PRIVATE).edit()
            .putString(ServiceHosts.TMDB_BASE_URL, tmdb.baseUrl + "3/")
            .putString(ServiceHosts.ADDON_BASE_URL, debrid.baseUrl)
            .putString(ServiceHosts.TMDB_API_KEY, "local-tmdb-key").commit()
        app.getSharedPreferences("credentials", Context.MODE_PRIVATE).edit().putString("real_debrid_key", "rd-local-key").commit()
        AddonRepository(app).saveStremioAddonUrls(listOf(addon.baseUrl + "manifest.json"))
        val intent = Intent(app, MovieDetailActivity::class.java).putExtra("MOVIE_ID", "9001")
            .putExtra("MOVIE_NAME", "Harbor Lights").putExtra("MOVIE_YEAR", "2024").putExtra("MOVIE_CATEGORY_ID", "debrid")
        val activity = Robolectric.buildActivity(MovieDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<LinearLayout>(R.id.ll_movie_sources)
        // the fields of a debrid title come from TMDB
        waitFor { activity.findViewById<TextView>(R.id.tv_movie_plot).text.isNotEmpty() }
        assertEquals("A lighthouse keeper finds a message in a bottle.", activity.findViewById<TextView>(R.id.tv_movie_plot).text.toString())

        activity.findViewById<TextView>(R.id.btn_play_movie).performClick()
        waitFor { list.childCount > 0 }
        val cached = activity.movieDebridSources.sources.indexOfFirst { it.vod.stream_id == "a".repeat(40) }
        list.getChildAt(cached).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component!!.className)
        assertEquals(debrid.baseUrl + "dl/${"a".repeat(40)}/0", started.getStringExtra("STREAM_URL"))
    }
}
