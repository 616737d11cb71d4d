/*
 * Checks that updateSchedule turns the auto-sync, interval and network-only preferences into one
 * unique periodic WorkManager job, and cancels that same job once auto-sync is switched off.
 */
package app.epg

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.NetworkType
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EpgSyncSchedulerTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private fun epgWork(): WorkInfo =
        WorkManager.getInstance(context).getWorkInfosForUniqueWork("epg_sync_work").get(10, TimeUnit.SECONDS).single()

    @Test
    fun schedulesPeriodicSyncFromSettingsAndCancelsWhenAutoSyncIsOff() {
        val prefs = context.getSharedPreferences("epg_test", Context.MODE_PRIVATE)
        // The interval is stored as a string of hours, so "12" must become a 12-hour repeat
        // interval.
        prefs.edit().putBoolean("epg_auto_sync", true).putString("epg_sync_interval", "12")
            .putBoolean("epg_network_only", true).commit()
        EpgSyncScheduler.updateSchedule(context, prefs)
        val work = epgWork()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertTrue("epg_sync" in work.tags)
        assertEquals(TimeUnit.HOURS.toMillis(12), work.periodicityInfo!!.repeatIntervalMillis)
        // Network-only maps to an unmetered-network constraint, not merely a connected one.
        assertEquals(NetworkType.UNMETERED, work.constraints.requiredNetworkType)

        prefs.edit().putBoolean("epg_auto_sync", false).commit()
        EpgSyncScheduler.updateSchedule(context, prefs)
        // The cancelled entry is still reported under the unique name, so single finds it with
        // state CANCELLED.
        assertEquals(WorkInfo.State.CANCELLED, epgWork().state)
    }
}
