/*
 * Runs one of two startup coroutines, chosen by mode: mode 0 forwards voice search states to a
 * VoiceSearchCollector, and any other mode measures network quality once after a delay.
 */
package app.setup

import android.util.Log
import com.renvalor.debridxtreamiptv.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StartupTasksJob(private val activity: MainActivity, private val mode: Int) {
    suspend fun execute() {
        when (mode) {
            0 -> {
                activity.voiceSearchManager.searchState.collect(VoiceSearchCollector(activity, 0))
            }
            else -> {
                // Wait 30 seconds, then measure the network quality on the IO dispatcher and store it
                kotlinx.coroutines.delay(30000L)
                val networkQualityManager = activity.networkQualityManager
                val finalQuality = withContext(Dispatchers.IO) { networkQualityManager.measureQuality() }
                // Stored by the enum constant's name under "network_quality"; apply writes to disk
                // asynchronously.
                activity.iptvSettings.settings.edit().putString("network_quality", finalQuality.name).apply()
                Log.i("MainActivity", "Network Quality Optimized: ${finalQuality.name}")
            }
        }
    }
}
