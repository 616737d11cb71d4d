/*
 * Reads the stream's favorite flag from the DAO on the IO dispatcher, then shows it on the
 * overlay, doing nothing if no overlay exists.
 */
package app.live

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import io.body.ConcatState

class FavoriteStatusUpdater(private val controller: ConcatState, private val streamId: String) {
    suspend fun update() {
        val isFavorite = withContext(Dispatchers.IO) {
            controller.repository.favoritesDao.isFavorite(streamId)
        }
        controller.streamResult.screen.overlay?.setFavorite(isFavorite)
    }
}
