/*
 * Exercises the movie detail screen under Robolectric against a local Xtream stub server that
 * serves data from a JSON file. setUp starts the server on a free port and points the app's
 * repository at it through the application's component. It then launches the activity with the
 * intent extras for movie 301 and waits for the plot text, so every test starts from a loaded
 * screen. The tests check the rendered metadata, the intents the play and trailer buttons start,
 * and how the favourite button changes the favourites store and the home screen's favourites row.
 */
package com.renvalor.debridxtreamiptv.ui.vod

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.dispatch2.LicenseManager
import app.db.iptv.FavoriteDao
import app.di.ApplicationComponent
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity
import com.renvalor.debridxtreamiptv.ui.trailer.TrailerActivity
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.ui.MainActivity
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
import repository.XtreamRepository
import xtream.XtreamStubServer
import java.io.File
import testing.waitFor

/** The movie detail screen, started as the app starts it, over the Xtream stand-in's movie 301. */
@RunWith(RobolectricTestRunner::class)
class MovieDetailActivityTest {
    private lateinit var server: XtreamStubServer
    private lateinit var activity: MovieDetailActivity

    /**
     * Looked up afresh from the application on each access, so it returns the component
     * Robolectric built for the running test, including its repository and DAO providers.
     */
    private val component get() =
        ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent

    @Before
    fun setUp() {
        // Port 0 lets the server take any free port; its baseUrl reports the one chosen, which the
        // credentials and expected URLs below are built from.
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        (component.xtreamRepositoryProvider.get() as XtreamRepository).setCredentials(server.baseUrl, "demo", "demo123")
        val intent = Intent(ApplicationProvider.getApplicationContext(), MovieDetailActivity::class.java)
            .putExtra("MOVIE_ID", "301").putExtra("MOVIE_NAME", "The Long Road").putExtra("MOVIE_CATEGORY_ID", "10")
        activity = Robolectric.buildActivity(MovieDetailActivity::class.java, intent).setup().get()
        // The plot arrives asynchronously, and each test reads views that depend on it, so setUp
        // blocks here until the text is non-empty.
        waitFor { text(R.id.tv_movie_plot).isNotEmpty() }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Reads a TextView of the detail activity by id as a plain string.
     */
    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun showsTheMoviesInfoAndPlaysItsStream() {
        assertEquals("Two brothers cross a continent.", text(R.id.tv_movie_plot))
        // The metadata line joins year, runtime, rating and genre with " · " separators.
        assertEquals("2019 · 112 min · ★ 7.1 · Drama", text(R.id.tv_movie_meta))
        assertEquals("Director: C. Director", text(R.id.tv_movie_director))

        activity.findViewById<View>(R.id.btn_play_movie).performClick()
        // nextStartedActivity removes the recorded intent from the shadow's queue, so each click's
        // intent is read exactly once.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component!!.className)
        // The stream URL is the server base followed by movie/<user>/<password>/<id>.<extension>,
        // here with the credentials from setUp.
        assertEquals(server.baseUrl + "movie/demo/demo123/301.mp4", started.getStringExtra("STREAM_URL"))
        assertEquals("The Long Road", started.getStringExtra("STREAM_TITLE"))
    }

    @Test
    fun theTrailerButtonOpensTheServersTrailer() {
        activity.findViewById<View>(R.id.btn_trailer).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(TrailerActivity::class.java.name, started.component!!.className)
        assertEquals("Tr41lerK3y0", started.getStringExtra(TrailerActivity.EXTRA_TRAILER_VALUE))
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television")
    fun theFavouriteButtonAddsTheMovieToTheHomesFavouritesRowAndRemovesIt() {
        val favorites = component.favoriteDaoProvider.get() as FavoriteDao
        activity.findViewById<View>(R.id.btn_movie_favorite).performClick()
        // The toggle completes asynchronously, so the test waits on the activity's flag before
        // reading the DAO.
        waitFor { activity.isFavorite }
        assertTrue(runBlocking { favorites.findFavorite("301") })
        // Clears the shared LicenseManager instance so that MainActivity, built next, starts
        // without one left in place by earlier code.
        LicenseManager.instance = null
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.navigateToTab("home")
        // The favourites row becomes visible only after the home tab has loaded, so its visibility
        // is polled rather than read once.
        waitFor { main.findViewById<RecyclerView>(R.id.rv_favorites)?.visibility == View.VISIBLE }
        val row = main.findViewById<RecyclerView>(R.id.rv_favorites)
        // Measuring at 1920 by up to 400 and laying out makes the RecyclerView bind its cards, so
        // getChildAt(0) has a view to read.
        row.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST))
        row.layout(0, 0, 1920, 400)
        assertEquals("The Long Road", row.getChildAt(0).findViewById<TextView>(R.id.tv_card_title).text.toString())

        // A second click on the same button removes the favourite, and the DAO lookup then returns
        // false.
        activity.findViewById<View>(R.id.btn_movie_favorite).performClick()
        waitFor { !activity.isFavorite }
        assertEquals(false, runBlocking { favorites.findFavorite("301") })
    }
}
