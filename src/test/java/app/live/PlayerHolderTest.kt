package app.live

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.di.ApplicationComponent
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.MainApplication
import com.renvalor.debridxtreamiptv.data.model.SyncType
import com.renvalor.debridxtreamiptv.player.stabilized.PlayerActivity
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import repository.XtreamRepository
import xtream.XtreamStubServer
import java.io.File

/** The TV live screen over the Xtream stand-in: categories of the sync, channels by category with what is on air, play. */
@RunWith(RobolectricTestRunner::class)
class PlayerHolderTest {
    class Shell : AppCompatActivity(), GeneratedComponentManager<Any> {
        private val manager by lazy { ActivityComponentManager(this) }
        override fun generatedComponent(): Any = manager.generatedComponent()
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_main)
        }
    }

    private lateinit var server: XtreamStubServer
    private lateinit var shell: Shell

    @Before
    fun setUp() {
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        val component = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent
        val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
        runBlocking { repository.login(server.baseUrl, "demo", "demo123") }
        shell = Robolectric.buildActivity(Shell::class.java).setup().get()
    }

    private fun open(synced: Boolean) {
        val component = ApplicationProvider.getApplicationContext<MainApplication>().generatedComponent() as ApplicationComponent
        val repository = component.xtreamRepositoryProvider.get() as XtreamRepository
        if (synced) runBlocking {
            repository.getSyncCoordinator().sync(SyncType.INITIAL, force = true)
            repository.epgRepository.sync()
        }
        shell.supportFragmentManager.beginTransaction().replace(R.id.content_container, PlayerHolder()).commitNow()
    }

    @After
    fun tearDown() = server.stop()

    private fun rows(id: Int): List<String> {
        val list = shell.findViewById<RecyclerView>(id)
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1280, 720)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_live_row_title).text.toString() }
    }

    private fun subtitles(): List<String> {
        val list = shell.findViewById<RecyclerView>(R.id.rv_live_channels)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_live_row_subtitle).text.toString() }
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun showsTheCategoriesAndTheirChannelsAndPlaysAChosenChannel() {
        open(synced = true)
        waitFor { rows(R.id.rv_live_channels) == listOf("News One", "News Two") }
        assertEquals(listOf("News", "Sports"), rows(R.id.rv_live_categories))
        waitFor { subtitles() == listOf("Morning Bulletin", "World Report") }

        shell.findViewById<RecyclerView>(R.id.rv_live_categories).getChildAt(1).performClick()
        waitFor { rows(R.id.rv_live_channels) == listOf("Sport Live") }

        shell.findViewById<RecyclerView>(R.id.rv_live_channels).getChildAt(0).performClick()
        var started: Intent? = null
        waitFor { started = shadowOf(shell).nextStartedActivityForResult?.intent; started != null }
        assertEquals(PlayerActivity::class.java.name, started!!.component!!.className)
        assertEquals(server.baseUrl.trimEnd('/') + "/live/demo/demo123/201.ts", started!!.getStringExtra("STREAM_URL"))
        assertEquals("LIVE_TV", started!!.getStringExtra("CONTENT_TYPE"))
        assertEquals(arrayListOf("201"), started!!.getStringArrayListExtra("LIVE_CHANNEL_IDS"))
        // The player takes the channel from that intent.
        val player = Robolectric.buildActivity(PlayerActivity::class.java, started).setup().get().player!!
        assertEquals("201", player.currentMediaItem!!.mediaId)
        assertEquals("201", (shell.supportFragmentManager.fragments[0] as PlayerHolder).viewModel.savedStateHandle.get<String>("live.lastPlayedChannelId"))
    }

    @Test
    fun withNothingSyncedTheScreenAsksForASync() {
        open(synced = false)
        val message = shell.findViewById<TextView>(R.id.tv_live_message)
        waitFor { message.visibility == View.VISIBLE }
        assertEquals("No categories found. Please login and sync.", message.text.toString())
        assertEquals(emptyList<String>(), rows(R.id.rv_live_categories))
    }
}
