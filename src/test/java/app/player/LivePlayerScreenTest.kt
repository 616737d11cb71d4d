package app.player

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.ApplicationComponent
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.buildLiveStreamUrl
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import repository.XtreamRepository
import testing.waitFor
import xtream.XtreamStubServer
import java.io.File

/** The live screen the player holds for a channel of the live TV screen, against the Xtream stand-in. */
@RunWith(RobolectricTestRunner::class)
class LivePlayerScreenTest {
    private lateinit var server: XtreamStubServer

    @Before
    fun setUp() {
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        val app = ApplicationProvider.getApplicationContext<MainApplication>()
        ((app.generatedComponent() as ApplicationComponent).xtreamRepositoryProvider.get() as XtreamRepository)
            .setCredentials(server.baseUrl, "demo", "demo123")
    }

    @After
    fun tearDown() = server.stop()

    private fun url(id: String) = buildLiveStreamUrl(server.baseUrl, "demo", "demo123", id, null)

    /** News One of the News category, as the live TV screen hands it over. */
    private fun startNewsOne(shared: Boolean = false): LivePlayerScreen {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val intent = PlaybackHelper.buildPlayerIntent(
            context, url("101"), "News One", channelName = "News One", epgChannelId = "news.one",
            contentId = "101", contentType = ContentType.LIVE_TV, posterUrl = null,
            liveCategoryId = "1", liveChannelIds = arrayListOf("101", "102"), sharedLivePlayer = shared,
        )
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        val screen = activity.host as LivePlayerScreen
        waitFor { screen.zapState.state.value != null }
        return screen
    }

    private fun LivePlayerScreen.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun liveChannelPlaysAndChannelUpZapsToTheNextChannelOfItsCategory() {
        val screen = startNewsOne()
        val player = screen.player!!
        assertEquals(url("101"), player.currentMediaItem!!.localConfiguration!!.uri.toString())
        // The number comes with the zap list, the programme with the now/next: both load in the background.
        waitFor { screen.text(R.id.live_now_title) == "Morning Bulletin" && screen.text(R.id.live_bug_number) == "001" }
        assertEquals("News One", screen.text(R.id.live_zap_name))

        screen.requireActivity().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP))
        waitFor { screen.text(R.id.live_now_title) == "World Report" }
        assertEquals(url("102"), player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals("102", player.currentMediaItem!!.mediaId)
        assertTrue(player.playWhenReady)
        assertEquals("News Two", screen.text(R.id.live_zap_name))
        assertEquals("World Report", screen.text(R.id.live_zap_now))
        assertEquals("002", screen.text(R.id.live_bug_number))

    }

    @Test
    fun theLiveTvScreensPreviewPlayerIsAdoptedAndHandedBackOnExit() {
        val preview = ExoPlayer.Builder(ApplicationProvider.getApplicationContext()).build()
        PlayerHandoff.offer(preview, url("101"), "101", null)
        val screen = startNewsOne(shared = true)
        assertSame(preview, screen.player)

        // Back with no panel open takes the frame on screen and hands the player back as the screen closes.
        val activity = screen.requireActivity()
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { activity.isFinishing }
        assertEquals(null, screen.player)
        assertSame(preview, PlayerHandoff.take(url("101")))
        preview.release()
    }

    @Test
    fun liveGuideListsTheCategorysChannelsWithTheirProgrammes() {
        val screen = startNewsOne()
        screen.requireView().findViewById<View>(R.id.btn_live_guide).performClick()
        val guide = screen.requireView().findViewById<RecyclerView>(R.id.rv_live_guide)
        val rows = { (0 until guide.childCount).map { guide.getChildAt(it) } }
        waitFor { rows().size == 2 && rows().all { row -> textsOf(row).any { it.contains("·") } } }
        assertEquals(View.VISIBLE, screen.requireView().findViewById<View>(R.id.live_guide_overlay).visibility)
        val first = textsOf(rows()[0])
        val second = textsOf(rows()[1])
        assertTrue(first.toString(), "News One" in first && "Morning Bulletin" in first && "Business Hour" in first)
        assertTrue(second.toString(), "News Two" in second && "World Report" in second)
    }

    private fun textsOf(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { textsOf(view.getChildAt(it)) }
        else -> emptyList()
    }
}
