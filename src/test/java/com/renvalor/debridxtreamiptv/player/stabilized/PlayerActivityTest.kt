package com.renvalor.debridxtreamiptv.player.stabilized

import android.content.Context
import android.os.Looper
import android.widget.TextView
import app.di.ApplicationComponent
import com.renvalor.debridxtreamiptv.MainApplication
import repository.XtreamRepository
import java.time.Duration
import androidx.test.core.app.ApplicationProvider
import app.player.PlaybackHelper
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.buildLiveStreamUrl
import com.renvalor.debridxtreamiptv.data.model.buildVodStreamUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.media3.common.C
import com.debridxtream.tv.R
import xtream.XtreamStubServer
import java.io.File

/** The player started with the app's intent for the stand-in server's channel and movie. */
@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private lateinit var server: XtreamStubServer
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
    }

    @After
    fun tearDown() = server.stop()

    private fun start(url: String, type: ContentType, id: String, startPosition: Long? = null, epgId: String? = null) = Robolectric.buildActivity(
        PlayerActivity::class.java,
        PlaybackHelper.buildPlayerIntent(context, url, "Title", channelName = "News One", epgChannelId = epgId, startPosition = startPosition,
            contentId = id, contentType = type, posterUrl = null),
    ).setup()

    @Test
    fun movieResumesAtTheGivenPositionAndStopsWithTheScreen() {
        val url = buildVodStreamUrl(server.baseUrl, "demo", "demo123", "301", "mp4")
        val controller = start(url, ContentType.MOVIE, "301", startPosition = 60_000L)
        val player = controller.get().player!!
        assertEquals(url, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(player.currentPosition in 60_000L..62_000L)


        // Subtitles switched off from the player's menu.
        controller.get().findViewById<android.view.View>(R.id.btn_player_subtitles).performClick()
        val menu = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Off", menu.listView.adapter.getItem(0))
        menu.listView.performItemClick(null, 0, 0L)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(C.TRACK_TYPE_TEXT in player.trackSelectionParameters.disabledTrackTypes)
        assertFalse(menu.isShowing)

        controller.pause().stop()
        assertFalse(player.playWhenReady)
    }
}
