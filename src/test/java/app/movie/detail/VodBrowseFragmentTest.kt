package app.movie.detail

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.ApplicationComponent
import app.series.SeriesFragmentTest
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.model.SyncType
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import repository.XtreamRepository
import xtream.XtreamStubServer
import java.io.File
import testing.waitFor

/** The Movies tab over the stand-in's synced catalogue: categories with counts, a category's movies, opening one. */
@RunWith(RobolectricTestRunner::class)
class VodBrowseFragmentTest {
    private val server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()

    @After
    fun tearDown() = server.stop()

    private fun rows(shell: SeriesFragmentTest.Shell, id: Int): List<View> {
        val list = shell.findViewById<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1280, 720)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun listsTheMovieCategoriesAndOpensAMovieDetail() {
        val component = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent
        val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
        runBlocking {
            repository.login(server.baseUrl, "demo", "demo123")
            repository.getSyncCoordinator().sync(SyncType.INITIAL, force = true)
        }
        val shell = Robolectric.buildActivity(SeriesFragmentTest.Shell::class.java).setup().get()
        shell.supportFragmentManager.beginTransaction().replace(R.id.content_container, VodBrowseFragment()).commitNow()

        waitFor { rows(shell, R.id.rv_vod_grid).isNotEmpty() }
        assertEquals(listOf("Drama 1", "Comedy 1"), rows(shell, R.id.rv_vod_categories).map { it.text(R.id.tv_category_name) + " " + it.text(R.id.tv_category_count) })
        assertEquals(listOf("The Long Road"), rows(shell, R.id.rv_vod_grid).map { it.text(R.id.tv_browse_title) })

        rows(shell, R.id.rv_vod_categories)[1].performClick()
        waitFor { rows(shell, R.id.rv_vod_grid).map { it.text(R.id.tv_browse_title) } == listOf("Laugh Track") }
        rows(shell, R.id.rv_vod_grid)[0].performClick()
        val started = shadowOf(shell).nextStartedActivity
        assertEquals(MovieDetailActivity::class.java.name, started.component!!.className)
        assertEquals("302", started.getStringExtra("MOVIE_ID"))
    }
}
