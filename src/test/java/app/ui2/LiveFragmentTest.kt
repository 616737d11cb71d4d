package app.ui2

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import api.ServiceHosts
import app.dispatch2.LicenseManager
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.MainActivity
import com.renvalor.debridxtreamiptv.ui.debrid.seeall.DebridSeeAllActivity
import androidx.recyclerview.widget.RecyclerView
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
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

/** The "debrid" tab in MainActivity: the catalog's trending row from TMDB, and a row's see-all grid. */
@RunWith(RobolectricTestRunner::class)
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
        waitFor { main.findViewById<View>(R.id.rv_debrid_catalog)?.visibility == View.VISIBLE }
        return main
    }

    @Test
    fun theDebridTabShowsTheCatalogAndOpensARowsFullGrid() {
        val main = openDebridTab()
        val debrid = main.supportFragmentManager.findFragmentById(R.id.content_container) as LiveFragment
        assertEquals(listOf("Night Train to Lyon", "Harbor Lights"), debrid.catalogAdapter.items.map { it.title })
        assertEquals(View.GONE, main.findViewById<View>(R.id.pb_debrid).visibility)

        val rows = main.findViewById<LinearLayout>(R.id.debrid_see_all_rows)
        (rows.getChildAt(1) as Button).performClick()
        // The licence gate's activation screen was started first; the see-all grid follows it.
        val next = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component!!.className == DebridSeeAllActivity::class.java.name }
        assertEquals("trending_series", next.getStringExtra(DebridSeeAllActivity.EXTRA_ROW_ID))
        assertEquals("Trending Series", next.getStringExtra(DebridSeeAllActivity.EXTRA_ROW_TITLE))
    }

    @Test
    fun aTrendingCardOpensItsTitle() {
        val main = openDebridTab()
        val catalog = main.findViewById<RecyclerView>(R.id.rv_debrid_catalog)
        catalog.layout(0, 0, 1920, 400)
        catalog.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component!!.className == MovieDetailActivity::class.java.name }
        assertEquals("9001", next.getStringExtra("MOVIE_ID"))
        assertEquals("debrid", next.getStringExtra("MOVIE_CATEGORY_ID"))
    }
}
