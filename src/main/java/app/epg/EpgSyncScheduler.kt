/*
 * Decides from shared preferences whether the EPG sync runs in the background, then either
 * schedules it as periodic WorkManager work or cancels it. Each setting is read from one
 * preference key and falls back to a second key, then to a fixed default. Both branches target the
 * same unique work name, so repeated calls replace or cancel one job rather than piling up
 * duplicates.
 */
package app.epg

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.renvalor.debridxtreamiptv.worker.EpgSyncWorker
import java.util.concurrent.TimeUnit

object EpgSyncScheduler {
    fun updateSchedule(context: Context, prefs: SharedPreferences) {
        // Each boolean here prefers the first key and otherwise takes the second key's value, so
        // it is true only when neither key holds false.
        val autoSync = prefs.getBoolean("epg_auto_sync", prefs.getBoolean("epg_sync_enabled", true))
        val intervalValue = prefs.getString("epg_sync_interval", null)
            ?: prefs.getString("epg_sync_frequency", null)
            ?: "6"
        val networkOnly = prefs.getBoolean("epg_network_only", prefs.getBoolean("epg_sync_network_only", true))
        val batteryOptimized = prefs.getBoolean("epg_battery_saver", prefs.getBoolean("epg_sync_battery_saver", true))
        // A stored value that isn't a whole number, such as "6h" or "", falls back to 6 hours.
        val intervalHours = intervalValue.toLongOrNull() ?: 6L

        if (autoSync) {
            // With networkOnly true, the job waits for an unmetered network such as Wi-Fi, not
            // merely any connection.
            val constraints = Constraints(
                requiredNetworkType = if (networkOnly) NetworkType.UNMETERED else NetworkType.CONNECTED,
                requiresCharging = false,
                requiresDeviceIdle = false,
                requiresBatteryNotLow = batteryOptimized
            )

            // The 15-minute flex lets WorkManager run the job anywhere in the last 15 minutes of
            // each period; for example, "12" gives one run somewhere in 11:45–12:00 of every
            // 12-hour window.
            val syncWork = PeriodicWorkRequestBuilder<EpgSyncWorker>(intervalHours, TimeUnit.HOURS, 15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.MINUTES)
                .addTag("epg_sync")
                .build()

            // UPDATE changes the existing job's spec in place rather than cancelling and
            // re-enqueuing it.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "epg_sync_work",
                ExistingPeriodicWorkPolicy.UPDATE,
                syncWork
            )
            Log.d("EpgSyncScheduler", "EPG Sync scheduled: Every ${intervalHours} hours | wifiOnly=$networkOnly | batteryOptimized=$batteryOptimized")
        } else {
            WorkManager.getInstance(context).cancelUniqueWork("epg_sync_work")
            Log.d("EpgSyncScheduler", "EPG Sync cancelled")
        }
    }
}
