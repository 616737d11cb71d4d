package app.guide

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.ApplicationComponent
import app.dispatch2.LicenseManager
import app.settings2.CredentialsPrefs
import app.settings2.IptvSettings
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.model.SyncType
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity
import com.renvalor.debridxtreamiptv.ui.MainActivity
import com.renvalor.debridxtreamiptv.ui.live.guide.EpgGridView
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
import org.robolectric.shadows.ShadowDialog
import repository.XtreamRepository
import testing.waitFor
import xtream.XtreamStubServer
import java.io.File
import java.time.Duration

/** The TV guide (MainActivity's "live" route in the default "guide" style) over the Xtream stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class LiveTvGuideFragmentTest {
    private lateinit var server: XtreamStubServer
    private lateinit var shell: MainActivity

    @Before
    fun setUp() {
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        val component = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent
        val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
        runBlocking {
            repository.login(server.baseUrl, "demo", "demo123")
            repository.getSyncCoordinator().sync(SyncType.INITIAL, force = true)
            repository.epgRepository.sync()
        }
        LicenseManager.instance = null
        shell = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The account as the login screen stores it.
        CredentialsPrefs(shell).save(server.baseUrl, "demo", "demo123")
    }

    private fun open() {
        shell.navigateToTab("live")
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() = server.stop()

    private val grid get() = shell.findViewById<EpgGridView>(R.id.epg_grid)

    private fun names() = grid.channels.map { it.name }

    @Test
    fun showsTheChannelsWithTheDaysProgrammesAndOpensTheChosenOne() {
        open()
        waitFor { names() == listOf("News One", "News Two", "Sport Live", "Velvet Lounge") }
        assertEquals(listOf("Morning Bulletin", "Business Hour"), grid.channels[0].programs.map { it.title })
        assertEquals(listOf("Match of the Day"), grid.channels[2].programs.map { it.title })
        // Tiles are tinted by genre: the channel's from its name and category, a programme's from its own category.
        assertEquals(listOf(GuideGenre.NEWS, GuideGenre.NEWS, GuideGenre.SPORTS, GuideGenre.GENERAL), grid.channels.map { it.genre })
        assertEquals(GuideGenre.SPORTS, grid.channels[2].programs[0].genre)
        // The first channel previews in the tile and its programme on air shows beside it.
        assertEquals("Morning Bulletin", shell.findViewById<TextView>(R.id.tv_title).text.toString())
        val guide = shell.supportFragmentManager.findFragmentById(R.id.content_container) as LiveTvGuideFragment
        assertEquals("101", guide.playerController!!.player!!.currentMediaItem!!.mediaId)

        // Down to the next channel previews it; choosing it again opens it full screen.
        grid.requestFocus()
        grid.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN))
        grid.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        assertEquals("102", guide.playingChannelId)
        grid.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val started: Intent = shadowOf(shell).nextStartedActivityForResult.intent
        assertEquals(PlayerActivity::class.java.name, started.component!!.className)
        assertEquals(server.baseUrl.trimEnd('/') + "/live/demo/demo123/102.ts", started.getStringExtra("STREAM_URL"))
        assertEquals(arrayListOf("101", "102", "201", "601"), started.getStringArrayListExtra("LIVE_CHANNEL_IDS"))
        // The preview's player is handed over to the full-screen player.
        assertTrue(started.getBooleanExtra("SHARED_LIVE_PLAYER", false))
        assertEquals("102", app.player.PlayerHandoff.take(started.getStringExtra("STREAM_URL")!!)!!.currentMediaItem!!.mediaId)
    }

    @Test
    fun theSearchNarrowsTheGuideToTheChosenResult() {
        open()
        waitFor { names().size == 4 }
        val chips = shell.findViewById<android.widget.LinearLayout>(R.id.chips_container)
        assertEquals(listOf("Search", "News  2", "Sports  1", "Adults  1"), (0 until chips.childCount).map { (chips.getChildAt(it) as TextView).text.toString() })
        chips.getChildAt(0).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val query = dialog.findViewById<EditText>(R.id.et_guide_search)!!
        val empty = dialog.findViewById<TextView>(R.id.tv_guide_search_empty)!!
        // A query matching no channel name nor programme on air shows the empty label.
        query.setText("zzz")
        assertEquals(View.VISIBLE, empty.visibility)
        // A programme on air matches too.
        query.setText("match")
        assertEquals(View.GONE, empty.visibility)
        val results = dialog.findViewById<RecyclerView>(R.id.rv_guide_search_results)!!
        results.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        results.layout(0, 0, 800, 600)
        assertEquals(1, results.childCount)
        assertEquals("Sport Live", results.getChildAt(0).findViewById<TextView>(android.R.id.text1).text.toString())

        results.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!dialog.isShowing)
        assertEquals(listOf("Sport Live"), names())
        assertEquals("201", (shell.supportFragmentManager.findFragmentById(R.id.content_container) as LiveTvGuideFragment).playingChannelId)
    }

    @Test
    fun followsItsSettingsAndDayTabs() {
        val settings = IptvSettings(shell)
        settings.settings.edit().putBoolean("resume_last_live", true).putString(settings.scopedKey("last_live_stream_id"), "201")
            .putString("epg_row_density", "roomy").putString("epg_timeline_zoom", "wide").putBoolean("epg_genre_tint", false).commit()
        open()
        waitFor { names().size == 4 }
        val density = shell.resources.displayMetrics.density
        assertEquals((72 * density).toInt(), grid.rowHeightPx)
        assertEquals(7.6f * density, grid.pxPerMinute, 0.01f)
        assertEquals(false, grid.genreTintEnabled)
        // The last live channel is chosen again and focused.
        val guide = shell.supportFragmentManager.findFragmentById(R.id.content_container) as LiveTvGuideFragment
        assertEquals("201", guide.playingChannelId)
        assertEquals(2, grid.focusedRow)

        // Tomorrow's tab loads tomorrow's window (the stand-in has nothing then) and hides "Now".
        val days = shell.findViewById<android.widget.LinearLayout>(R.id.day_tabs)
        assertEquals(listOf("Today", "Tomorrow", "In 2 days", "In 3 days"), (0 until days.childCount).map { (days.getChildAt(it) as TextView).text.toString() })
        days.getChildAt(1).performClick()
        waitFor { guide.viewModel.state.value.dayIndex == 1 && !guide.viewModel.state.value.isLoading }
        assertEquals(StreamLoader.timeWindow(1).first, grid.windowStart)
        assertTrue(grid.channels.all { it.programs.isEmpty() })
        assertEquals(View.GONE, shell.findViewById<View>(R.id.btn_jump_now).visibility)

        // A category chip narrows the grid to that category.
        shell.findViewById<android.widget.LinearLayout>(R.id.chips_container).getChildAt(2).performClick()
        waitFor { names() == listOf("Sport Live") }
        assertEquals("2", guide.viewModel.state.value.selectedCategoryId)
    }

    /** Moves a finger over the grid's [row] from [fromX] by [dx] in [steps] moves, [stepMs] apart. */
    private fun drag(fromX: Float, dx: Float, steps: Int, stepMs: Long, row: Int = 0) {
        val down = SystemClock.uptimeMillis()
        val y = grid.headerHeight + grid.rowHeightPx * (row + 0.5f)
        fun send(action: Int, i: Int) = grid.dispatchTouchEvent(MotionEvent.obtain(down, down + i * stepMs, action, fromX + dx * i / steps, y, 0))
        send(MotionEvent.ACTION_DOWN, 0)
        for (i in 1..steps) send(MotionEvent.ACTION_MOVE, i)
        send(MotionEvent.ACTION_UP, steps)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(steps * stepMs))
    }

    @Test
    fun aDragOrAFlingScrollsTheTimelineAndNowGlidesBack() {
        open()
        waitFor { names().size == 4 }
        shadowOf(Looper.getMainLooper()).idle()
        // A tap on the third channel's name selects it and chooses it, as select does.
        drag(grid.channelColumnWidth / 2, 0f, 1, 50, row = 2)
        assertEquals(2, grid.focusedRow)
        assertEquals("201", (shell.supportFragmentManager.findFragmentById(R.id.content_container) as LiveTvGuideFragment).playingChannelId)
        // The finger moves the tiles with it: 300 px against the room left on the timeline.
        val dx = if (grid.offsetX < EpgGridView.maxScrollX(grid) / 2) -300f else 300f
        val before = grid.offsetX
        drag(600f, dx, 30, 100)
        assertEquals(before - dx, grid.offsetX, 1f)
        assertEquals(grid.offsetX / grid.pxPerMinute, grid.timeOffset, 0.01f)
        // A quick flick glides on after the finger lifts, further than the finger went.
        val dragged = grid.offsetX
        drag(600f, dx / 3, 3, 10)
        // Frames as a screen draws them (the host here draws none itself), each a step of the glide.
        repeat(5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            (grid.parent as View).draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)))
        }
        assertTrue(Math.abs(grid.offsetX - dragged) > 200f)
        // "Now" brings the timeline back to half an hour before now, gliding there from where it was.
        val nowOffset = ((System.currentTimeMillis() - grid.windowStart) / 60_000f - 30f) * grid.pxPerMinute
        val from = grid.offsetX
        shell.findViewById<View>(R.id.btn_jump_now).performClick()
        assertEquals(from, grid.offsetX, 0f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(nowOffset, grid.offsetX, grid.pxPerMinute)
    }
}
