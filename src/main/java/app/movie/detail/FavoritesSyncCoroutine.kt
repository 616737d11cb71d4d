package app.movie.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.movie.actions.VodDetailController
import kotlinx.coroutines.CoroutineScope

internal class FavoritesSyncCoroutine(
    private val controller: VodDetailController,
    private val variant: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {

        // Even variants observe a table until the flow ends or fails; odd variants and any other
        // value run an even variant while the fragment's view is started: 1 runs 0, 3 runs 2, and
        // anything else (5, -1) runs 4.
        when (variant) {
            0 -> {
                try {
                    // Re-queries whenever the "favorites" table changes and pushes each result
                    // into the cache sync with mode 0.
                    controller.xtreamRepository.observeFavorites("vod")
                        .collect(UserDataCacheSync(controller, 0))
                } catch (e: Exception) {
                    // Errors while observing are ignored
                }
            }
            1 -> started(0)
            2 -> {
                // Any Exception stops this observation without notice; nothing restarts it here.
                try {
                    // Same watched_state table as variant 4 but a different query and sync mode 1.
                    controller.watchedStateRepository.observeWatchedMovieKeys()
                        .collect(UserDataCacheSync(controller, 1))
                } catch (e: Exception) {
                    // Errors while observing are ignored
                }
            }
            3 -> started(2)
            4 -> {
                try {
                    // Sync mode 2; the query and mode pairings must stay in step with
                    // UserDataCacheSync.
                    controller.watchedStateRepository.observeInProgressMovies()
                        .collect(UserDataCacheSync(controller, 2))
                } catch (e: Exception) {
                    // Errors while observing are ignored
                }
            }
            else -> started(4)
        }
    }

    private suspend fun started(variant: Int) =
        controller.fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            FavoritesSyncCoroutine(controller, variant).invoke(this)
        }
}
