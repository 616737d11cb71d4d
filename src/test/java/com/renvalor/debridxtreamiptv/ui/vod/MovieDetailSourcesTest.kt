package com.renvalor.debridxtreamiptv.ui.vod

import addonstub.AddonStubServer
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import api.ServiceHosts
import app.movie.detail.SourcesAdapter
import app.settings2.AddonRepository
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbCast
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovie
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity
import debridstub.DebridStubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import tmdbstub.TmdbStubServer
import java.io.File
import testing.debridRow
import testing.openDebridTab
import testing.startedActivity
import testing.waitFor

/**
 * A debrid movie's detail: its TMDB cast and similar titles, and its sources from the addon and debrid
 * stand-ins, filtered as the chips say, played through the debrid resolver, the next one when a link
 * has expired.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class MovieDetailSourcesTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own three freshly started
     * servers, which tearDown stops.
     */
    private val tmdb = TmdbStubServer(File("../stubs/tmdb/tmdb-data.json")).start()
    private val addon = AddonStubServer(File("../stubs/addon/addon-data.json")).start()
    private val debrid = DebridStubServer(File("../stubs/debrid/debrid-data.json")).start()

    @After
    fun tearDown() {
        tmdb.stop(); addon.stop(); debrid.stop()
    }

    @Test
    fun aTitleOfTheDebridHomeShowsItsCastAndSimilarTitles() {
        // openDebridTab opens the main screen on the debrid tab against the TMDB server; the card
        // at position 1 of the trending_movies row is the one clicked.
        val main = openDebridTab(tmdb.baseUrl)
        val cards = debridRow(main, "trending_movies").itemView.findViewById<RecyclerView>(R.id.rv_stremio_row_items)
        cards.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.poster_card).performClick()
        // The poster click only records an intent; the detail activity is built here from that
        // recorded intent, just as the click would open it.
        val detail = Robolectric.buildActivity(MovieDetailActivity::class.java, startedActivity(main, MovieDetailActivity::class.java)).setup().get()

        // Cast and similar titles come from separate asynchronous loads, so the test waits until
        // both adapters have items.
        waitFor { detail.detailViews.castAdapter.itemCount > 0 && detail.detailViews.similarAdapter.itemCount > 0 }
        assertEquals(listOf("Mara Quill", "Tomas Reyes"), detail.detailViews.castAdapter.currentList.map { (it as TmdbCast).name })
        assertEquals(listOf("Old Orchard"), detail.detailViews.similarAdapter.currentList.map { (it as TmdbMovie).title })
        // The similar row's header is the uppercased phrase followed by the opened title.
        assertEquals("BECAUSE YOU WATCHED HARBOR LIGHTS", detail.findViewById<TextView>(R.id.header_similar).text.toString())
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.layout_similar_row).visibility)
    }

    /** Points the app at the stand-ins, with [addonUrl] as its Stremio addon, and opens the debrid movie Harbor Lights. */
    private fun openHarborLights(addonUrl: String): MovieDetailActivity {
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        // commit() writes synchronously, so the values are stored before the activity reads them
        // on creation. The addon base URL setting is pointed at the debrid server, and the TMDB
        // base gets the "3/" path segment.
        app.getSharedPreferences(ServiceHosts.PREFS, Context.MODE_PRIVATE).edit()
            .putString(ServiceHosts.TMDB_BASE_URL, tmdb.baseUrl + "3/")
            .putString(ServiceHosts.ADDON_BASE_URL, debrid.baseUrl)
            .putString(ServiceHosts.TMDB_API_KEY, "local-tmdb-key").commit()
        app.getSharedPreferences("credentials", Context.MODE_PRIVATE).edit().putString("real_debrid_key", "rd-local-key").commit()
        AddonRepository(app).saveStremioAddonUrls(listOf(addonUrl))
        // The "debrid" category id together with the year selects this debrid movie flow rather
        // than an Xtream movie.
        val intent = Intent(app, MovieDetailActivity::class.java).putExtra("MOVIE_ID", "9001")
            .putExtra("MOVIE_NAME", "Harbor Lights").putExtra("MOVIE_YEAR", "2024").putExtra("MOVIE_CATEGORY_ID", "debrid")
        return Robolectric.buildActivity(MovieDetailActivity::class.java, intent).setup().get()
    }

    @Test
    fun theSourcesFollowTheFiltersAndAnExpiredLinkMovesToTheNextSource() {
        val activity = openHarborLights(addon.baseUrl + "manifest.json")
        val list = activity.findViewById<RecyclerView>(R.id.rv_sources)
        val adapter = list.adapter as SourcesAdapter
        // Each source is identified by its title, or by its stream id when it has no title, so the
        // filter checks can compare plain strings.
        fun shown() = adapter.currentList.map { it.title ?: it.vod.stream_id }
        // Finds a source by its 40-character hash and forces a measure and layout at 1000 wide, up
        // to 3000 tall, so its view holder exists; a hash not in the list gives position -1 and a
        // null holder, which the !! turns into a failure.
        fun row(hash: String): View {
            val position = adapter.currentList.indexOfFirst { it.vod.stream_id == hash }
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1000, list.measuredHeight)
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }

        activity.findViewById<TextView>(R.id.btn_play_movie).performClick()
        // Pressing play loads the sources asynchronously; all four are listed before any filter is
        // applied.
        waitFor { adapter.itemCount == 4 }
        // A 5 GB cap leaves out the 14.8 GB release; 1080p then keeps the one 1080p release.
        val sizes = activity.findViewById<RecyclerView>(R.id.rv_size_filters)
        sizes.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        waitFor { adapter.itemCount == 3 }
        assertEquals(false, shown().any { it!!.contains("2160p") })
        val qualities = activity.findViewById<LinearLayout>(R.id.ll_quality_filters)
        // Quality chips are plain views in a LinearLayout, found by their tag instead of by
        // position.
        qualities.findViewWithTag<View>("1080p").performClick()
        waitFor { adapter.itemCount == 1 }
        // A title can span several lines, so only its first line, the release name, is compared.
        assertEquals(listOf("Harbor.Lights.2024.1080p.WEB-DL.x264"), shown().map { it!!.lineSequence().first() })

        // The 40 repeated "a" characters are the source's hash as its stream id; clicking the row
        // resolves it through the debrid server.
        row("a".repeat(40)).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val played = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, played.component!!.className)
        // A resolved torrent plays from the debrid server's dl/<hash>/0 path.
        assertEquals(debrid.baseUrl + "dl/${"a".repeat(40)}/0", played.getStringExtra("STREAM_URL"))

        // The 720p release's link has expired at the debrid service: the source after it plays.
        qualities.findViewWithTag<View>("All").performClick()
        waitFor { adapter.itemCount == 3 }
        val expired = adapter.currentList.indexOfFirst { it.vod.stream_id == "d".repeat(40) }
        // The expected fallback is read from the current order rather than fixed, so the check
        // holds whatever ranks after the 720p release.
        val next = adapter.currentList[expired + 1]
        row("d".repeat(40)).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // Mirrors how a source becomes a player URL: a source with an info hash goes through the
        // debrid dl path, and any other source uses its direct link.
        fun linkOf(source: repository.Stream) = source.infoHash?.let { debrid.baseUrl + "dl/$it/0" } ?: source.vod.direct_source
        assertEquals(linkOf(next), shadowOf(activity).nextStartedActivity.getStringExtra("STREAM_URL"))

        // The torrent the services don't hold ranks last; it fails to resolve and, with no source left, nothing plays.
        sizes.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { adapter.itemCount == 4 }
        assertEquals("b".repeat(40), adapter.currentList.last().vod.stream_id)
        row("b".repeat(40)).performClick()
        // The failed resolve shows this toast, which the test waits for before checking that no
        // player intent was recorded.
        waitFor { ShadowToast.getTextOfLatestToast() == "Not cached at realdebrid" }
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun aStremioAddonAddressIsFetchedOverHttps() {
        val secure = AddonStubServer(File("../stubs/addon/addon-data.json"), keyStore = File("../stubs/addon/addon-tls.p12")).start()
        try {
            val activity = openHarborLights(secure.baseUrl.replace("https://", "stremio://") + "manifest.json")
            val adapter = activity.findViewById<RecyclerView>(R.id.rv_sources).adapter as SourcesAdapter
            activity.findViewById<TextView>(R.id.btn_play_movie).performClick()
            waitFor { adapter.itemCount == 4 }
            assertEquals(true, adapter.currentList.any { it.vod.direct_source == secure.baseUrl + "files/harbor-720p.mp4" })
        } finally {
            // Stopped in finally, so the extra server is shut down even when an assertion fails.
            secure.stop()
        }
    }
}
