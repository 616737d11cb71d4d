/*
 * Collects live-stream favorites while the view lifecycle is at least STARTED, restarting
 * collection each time it returns there, and passes each emitted list to onFavoritesChanged.
 */
package app.live

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import java.util.concurrent.CancellationException
import io.body.ConcatState

class LiveFavoritesObserver(private val controller: ConcatState) {
    suspend fun observe() {
        try {
            val holder = controller.holder
            holder.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                controller.repository.observeFavorites("live").collect { favorites ->
                    controller.onFavoritesChanged(favorites)
                }
            }
        } catch (e: CancellationException) {
            Log.d("LiveFragment", "Favorites observation cancelled")
            // Rethrown so cancellation still ends the coroutine; on the JVM, coroutine
            // cancellation uses this same exception type.
            throw e
        } catch (e: Exception) {
            // Any other failure ends observation for good, with no retry.
            Log.e("LiveFragment", "Error observing favorites", e)
        }
    }
}
