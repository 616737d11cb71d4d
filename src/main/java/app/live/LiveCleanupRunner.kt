/*
 * Hides the fragment's mini guide on the main thread as an emergency cleanup step. Cancellation is
 * rethrown so the calling coroutine still stops, and any other exception is only logged.
 */
package app.live

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * Handles LiveFragment emergency cleanup.
 */
class LiveCleanupRunner(val fragment: PlayerHolder) {

    suspend fun cleanup() {
        try {
            withContext(Dispatchers.Main.immediate) {
                fragment.hideMiniGuide()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("LiveFragment", "Emergency cleanup failed", e)
        }
    }
}
