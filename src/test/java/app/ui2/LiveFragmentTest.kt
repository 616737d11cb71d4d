package app.ui2

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import api.ServiceHosts
import app.dispatch2.LicenseManager
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.MainActivity
import com.renvalor.debridxtreamiptv.ui.debrid.seeall.DebridSeeAllActivity
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tmdbstub.TmdbStubServer
import java.io.File
import java.time.Duration
import testing.waitFor

/** The "debrid" tab in MainActivity: the catalog's rows from TMDB, a row's see-all grid, a card's title. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class LiveFragmentTest {
    private val tmdb = TmdbStubServer(File("../stubs/tmdb/tmdb-data.json")).start()

    @After
    fun tearDown() = tmdb.stop()

    private fun openDebridTab(): MainActivity {
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(ServiceHosts.PREFS, Context.MODE_PRIVATE).edit()
            .putString(ServiceHosts.TMDB_BASE_URL, tmdb.baseUrl + "3/").putString(ServiceHosts.TMDB_API_KEY, "local-tmdb-key").commit()
        LicenseManager.instance = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateToTab("debrid")
        waitFor { (main.supportFragmentManager.findFragmentById(R.id.content_container) as? LiveFragment)?.lastRows != null }
        return main
    }

    /** The row [id] of the home's rows list, scrolled into view. */
    private fun row(main: MainActivity, id: String): RowViewHolder {
        val debrid = main.supportFragmentManager.findFragmentById(R.id.content_container) as LiveFragment
        val rows = main.findViewById<RecyclerView>(R.id.homeRows)
        val position = debrid.lastRows!!.indexOfFirst { it.id == id } + 1
        rows.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return rows.findViewHolderForAdapterPosition(position) as RowViewHolder
    }

    @Test
    fun theDebridTabShowsTheRowsAndOpensARowsFullGrid() {
        val main = openDebridTab()
        val debrid = main.supportFragmentManager.findFragmentById(R.id.content_container) as LiveFragment
        assertEquals(listOf("trending_movies", "trending_series"), debrid.lastRows!!.map { it.id })
        assertEquals(View.GONE, main.findViewById<View>(R.id.pb_debrid).visibility)

        row(main, "trending_series").seeAllView.performClick()
        // The licence gate's activation screen was started first; the see-all grid follows it.
        val next = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component!!.className == DebridSeeAllActivity::class.java.name }
        assertEquals("trending_series", next.getStringExtra(DebridSeeAllActivity.EXTRA_ROW_ID))
        assertEquals("Trending Series", next.getStringExtra(DebridSeeAllActivity.EXTRA_ROW_TITLE))
    }

    @Test
    fun aTrendingCardOpensItsTitle() {
        val main = openDebridTab()
        val cards = row(main, "trending_movies").itemView.findViewById<RecyclerView>(R.id.rv_stremio_row_items)
        cards.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.poster_card).performClick()
        val next = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component!!.className == MovieDetailActivity::class.java.name }
        assertEquals("9001", next.getStringExtra("MOVIE_ID"))
        assertEquals("debrid", next.getStringExtra("MOVIE_CATEGORY_ID"))
    }
}
