/*
 * Checks that app start on a TV-sized landscape screen registers the periodic guide sync. It also
 * checks that Live TV then shows programmes for a freshly synced login without the test running a
 * guide sync itself. The grid style is checked first. Then the test stores the classic style and
 * reopens the tab to check the channel list's subtitles.
 */
package app.live

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.live.guide.EpgGridView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.openSyncedMain
import testing.waitFor
import xtream.XtreamStubServer
import java.io.File
import java.util.concurrent.TimeUnit

/** Right after sign-in and the initial sync (no guide sync yet), Live TV fills its guide itself. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class LiveGuidePrimingTest {
    @Test
    fun theStartSchedulesTheGuideSyncAndLiveTvShowsProgrammesInTheGridAndTheList() {
        // The start scheduled the periodic guide sync with the stored settings (the defaults: every 6 hours).
        val work = WorkManager.getInstance(ApplicationProvider.getApplicationContext()).getWorkInfosForUniqueWork("epg_sync_work").get(10, TimeUnit.SECONDS).single()
        // single() on the line above fails unless exactly one job exists under that unique name.
        // The interval is compared in milliseconds, six hours being 21 600 000.
        assertEquals(TimeUnit.HOURS.toMillis(6), work.periodicityInfo!!.repeatIntervalMillis)
        val server = XtreamStubServer(File("../stubs/xtream/xtream-data.json"), 0).start()
        // try/finally stops the server even when a wait or an assertion fails, because this class
        // has no @After.
        try {
            val main = openSyncedMain(server.baseUrl, "live")
            val grid = main.findViewById<EpgGridView>(R.id.epg_grid)
            // Only the first channel's programme titles are compared, so the wait ends once that
            // channel shows both of its programmes.
            waitFor { grid.channels.firstOrNull()?.programs?.map { it.title } == listOf("Morning Bulletin", "Business Hour") }

            // commit writes synchronously, so the classic style is stored before navigateToTab
            // runs.
            main.getSharedPreferences("iptv_settings", 0).edit().putString("live_tv_style", "classic").commit()
            main.navigateToTab("live")
            shadowOf(Looper.getMainLooper()).idle()
            val list = main.findViewById<RecyclerView>(R.id.rv_live_channels)
            waitFor {
                // Each row's subtitle is its channel's first programme: Morning Bulletin for the
                // first row and World Report for the second.
                list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
                list.layout(0, 0, 1280, 720)
                (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_channel_epg).text.toString() } == listOf("Morning Bulletin", "World Report")
            }
        } finally {
            server.stop()
        }
    }
}
