/*
 * Robolectric tests of SeriesDetailActivity for debrid series 7001, backed by local TMDB, addon
 * and debrid stub servers. The servers start per test instance and are stopped together in
 * tearDown. openSeries points the ServiceHosts preferences at the TMDB and debrid servers and
 * stores a debrid key and the addon's manifest URL. It then builds the activity and waits until
 * both episodes are laid out. One test picks a named source from the first episode's sources
 * dialog and checks the player gets the debrid download link; the other moves the current results
 * key away before sources arrive and checks nothing is published.
 */
package com.renvalor.debridxtreamiptv.ui.series

import addonstub.AddonStubServer
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.shadows.ShadowDialog
import repository.Stream
import testing.waitFor
import tmdbstub.TmdbStubServer
import java.io.File

/** A debrid series (a TMDB show) on the series detail screen: an episode's sources from the addon and debrid stand-ins, one played. */
@RunWith(RobolectricTestRunner::class)
class SeriesDetailDebridTest {
    private val tmdb = TmdbStubServer(File("../stubs/tmdb/tmdb-data.json")).start()
    private val addon = AddonStubServer(File("../stubs/addon/addon-data.json")).start()
    private val debrid = DebridStubServer(File("../stubs/debrid/debrid-data.json")).start()

    @After
    fun tearDown() {
        tmdb.stop(); addon.stop(); debrid.stop()
    }

    /**
     * Collects every Button in a view tree depth-first, so the sources dialog's buttons are found
     * whatever layout wraps them.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Signal Peak's detail screen on the stand-ins, once its two episodes are listed. */
    private fun openSeries(): SeriesDetailActivity {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        app.getSharedPreferences(ServiceHosts.PREFS, Context.MODE_PRIVATE).edit()
            .putString(ServiceHosts.TMDB_BASE_URL, tmdb.baseUrl + "3/")
            .putString(ServiceHosts.ADDON_BASE_URL, debrid.baseUrl)
            .putString(ServiceHosts.TMDB_API_KEY, "local-tmdb-key").commit()
        // The debrid key is stored under real_debrid_key in the credentials preferences, written
        // synchronously with commit.
        app.getSharedPreferences("credentials", Context.MODE_PRIVATE).edit().putString("real_debrid_key", "rd-local-key").commit()
        // The addon's manifest URL is saved as the only Stremio addon, so source lookups go to
        // this server.
        AddonRepository(app).saveStremioAddonUrls(listOf(addon.baseUrl + "manifest.json"))
        val intent = Intent(app, SeriesDetailActivity::class.java).putExtra("SERIES_ID", "7001")
            .putExtra("SERIES_NAME", "Signal Peak").putExtra("IS_DEBRID", true)
        val activity = Robolectric.buildActivity(SeriesDetailActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rv_episodes)
        // Uses a longer limit than the other waits. Each poll re-measures and lays out the list,
        // so childCount reflects the episodes loaded so far.
        waitFor(40_000) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1280, 2000)
            list.childCount == 2
        }
        return activity
    }

    @Test
    fun aDebridEpisodeListsItsSourcesAndPlaysTheResolvedLink() {
        val activity = openSeries()
        val list = activity.findViewById<RecyclerView>(R.id.rv_episodes)
        assertEquals("First Light", list.getChildAt(0).findViewById<TextView>(R.id.tv_title).text.toString())

        list.getChildAt(0).performClick()
        // A lambda, so each call reads whichever dialog is latest; before any dialog exists it
        // yields an empty list.
        val sources = { ShadowDialog.getLatestDialog()?.findViewById<View>(android.R.id.content)?.let { buttons(it) }.orEmpty() }
        waitFor { sources().any { it.text.contains("Signal.Peak.S01E01") } }
        sources().first { it.text.contains("Signal.Peak.S01E01") }.performClick()
        // The chosen source is resolved asynchronously, so this waits for an activity start before
        // popping it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component!!.className)
        // Only the part before the last slash is compared: the debrid server's dl path followed by
        // 40 'c' characters.
        assertEquals(debrid.baseUrl + "dl/${"c".repeat(40)}", started.getStringExtra("STREAM_URL")!!.substringBeforeLast('/'))
    }

    @Test
    fun anEpisodesSourcesFoundAfterTheViewerMovedOnAreNotPublished() {
        val activity = openSeries()
        activity.findViewById<RecyclerView>(R.id.rv_episodes).getChildAt(0).performClick()
        val results = activity.seriesDebridPlayback.results
        // Changing the current key right after the click leaves the running lookup belonging to a
        // key that is no longer current.
        results.currentKey = "7001:1:another"
        // A non-empty map shows the lookup finished; sourcesState stays empty because its key is
        // no longer current.
        waitFor { results.map.isNotEmpty() }
        assertEquals(emptyList<Stream>(), results.sourcesState.current)
    }
}
