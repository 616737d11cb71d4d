package app.movie.detail

import app.movie.actions.VodDetailController
import app.settings2.ContentNotifier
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
            val notifier = ContentNotifier((controller.fragment as VodBrowseFragment).f0())
            // The stored flag is inverted, so each run toggles the watched state.
            val markWatched = !isWatched
            // Find or create watched state entity
            val existing = (controller.watchedStateRepository as WatchedStateRepository).deleteByIdentityKey(identityKey)
            val entity = existing ?: WatchedStateEntity(
                identityKey = identityKey,
                type = "MOVIE",
                sourceProvider = "xtream",
                durationMs = 0L,
                title = vodInfo.name,
                updatedAt = System.currentTimeMillis(),
                streamId = streamId
            )

            (controller.watchedStateRepository as WatchedStateRepository).setWatched(
                entity,
                markWatched,
                System.currentTimeMillis()
            )
            // Runs only after setWatched completes; a thrown exception skips it and shows the
            // error toast.
            notifier.notifyChanged(streamId)
        } catch (e: Exception) {
            VodDetailController.showToast(controller, "Error: ${e.message}")
        }
    }
}
