package app.live

import android.util.Log
import androidx.lifecycle.u0_2
import java.util.concurrent.CancellationException
import io.body.ConcatState

class LiveFavoritesObserver(private val controller: ConcatState) {
    suspend fun observe() {
        try {
            val holder = controller.holder
            u0_2.g(holder.D()) {
                controller.repository.observeFavorites("live").collect { favorites ->
                    controller.onFavoritesChanged(favorites)
                }
            }
        } catch (e: CancellationException) {
            Log.d("LiveFragment", "Favorites observation cancelled")
            // Rethrown so coroutine cancellation still propagates.
            throw e
        } catch (e: Exception) {
            // Any other error is logged and ends observation without rethrowing.
            Log.e("LiveFragment", "Error observing favorites", e)
        }
    }
}
