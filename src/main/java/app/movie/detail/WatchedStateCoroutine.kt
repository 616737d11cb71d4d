/*
 * Toggles the watched flag of one movie key. It requests the opposite of isWatched, reuses the
 * stored watched-state entity for the key or builds a new one, and passes it to setWatched with
 * the current time. Any failure ends as an error toast.
 */
package app.movie.detail

import app.movie.actions.VodDetailController
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import kotlinx.coroutines.CoroutineScope
import repository.WatchedStateRepository

internal class WatchedStateCoroutine(
    private val controller: VodDetailController,
    private val isWatched: Boolean,
    private val identityKey: String,
    private val vodInfo: XtreamVodInfo,
    private val streamId: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val markWatched = !isWatched
            // Find or create watched state entity
            val existing = (controller.watchedStateRepository as WatchedStateRepository).getWatchedState(identityKey)
            // A new entity is typed "MOVIE" with source "xtream", zero duration, the movie name as
            // its title and the stream id. An existing one is passed on unchanged.
            val entity = existing ?: WatchedStateEntity(
                identityKey = identityKey,
                contentType = "MOVIE",
                source = "xtream",
                durationMs = 0L,
                title = vodInfo.name,
                updatedAt = System.currentTimeMillis(),
                iptvStreamId = streamId
            )

            // The cards' marks follow through the watched_state observation (FavoritesSyncCoroutine).
            (controller.watchedStateRepository as WatchedStateRepository).setWatched(
                entity,
                markWatched,
                System.currentTimeMillis()
            )
        } catch (e: Exception) {
            // Any exception from the lookup, the casts or the write is shown with its message
            // instead of propagating.
            VodDetailController.showToast(controller, "Error: ${e.message}")
        }
    }
}
