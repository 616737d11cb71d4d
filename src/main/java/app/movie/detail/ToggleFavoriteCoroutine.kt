/*
 * Flips a movie's favorite state from its current value. If it is already a favorite, calls
 * refreshFavorites with the stream id and reports the removal; otherwise calls startSyncJob with
 * the id, the "vod" type, the title and the icon, and reports the addition.
 */
package app.movie.detail

import app.movie.actions.VodDetailController
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import kotlinx.coroutines.CoroutineScope
import repository.XtreamRepository

internal class ToggleFavoriteCoroutine(
    private val isFavorite: Boolean,
    private val controller: VodDetailController,
    private val streamId: String,
    private val vodInfo: XtreamVodInfo
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val repo = controller.xtreamRepository as XtreamRepository
            if (isFavorite) {
                repo.refreshFavorites(streamId)
                VodDetailController.showToast(controller, "Removed from favorites")
            } else {
                // A null name is passed as "Unknown Movie".
                val streamTitle = vodInfo.name ?: "Unknown Movie"
                val icon = vodInfo.stream_icon
                repo.startSyncJob(streamId, "vod", streamTitle, icon)
                VodDetailController.showToast(controller, "Added to favorites")
            }
        } catch (e: Exception) {
            // Any failure, including the repository cast, ends as an error toast instead of
            // leaving the coroutine.
            VodDetailController.showToast(controller, "Error: ${e.message}")
        }
    }
}
