package app.movie.detail

import android.support.v4.media.session.b_2
import androidx.lifecycle.g
import app.db.iptv.DaoCallable
import app.db.iptv.FavoriteStoreImpl
import app.db.queries.QueryCallable
import app.movie.actions.VodDetailController
import kotlinx.coroutines.CoroutineScope
import repository.WatchedStateRepository
import repository.XtreamRepository

internal class FavoritesSyncCoroutine(
    private val controller: VodDetailController,
    private val variant: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {

        // Even variants observe a table until the flow ends or fails; odd variants and any other
        // value start an even variant through the fragment: 1 starts 0, 3 starts 2, and anything
        // else (5, -1) starts 4.
        when (variant) {
            0 -> {
                try {
                    val favoritesDb =
                        ((controller.xtreamRepository as XtreamRepository).favoritesDao.dao as FavoriteStoreImpl).db
                    // Re-queries whenever the "favorites" table changes and pushes each result
                    // into the cache sync with mode 0.
                    b_2.m(favoritesDb, false, arrayOf("favorites"), QueryCallable(19))
                        .collect(UserDataCacheSync(controller, 0))
                } catch (e: Exception) {
                    // Errors while observing are ignored
                }
            }
            1 -> {
                (controller.fragment as VodBrowseFragment).D().g(FavoritesSyncCoroutine(controller, 0))
            }
            2 -> {
                // Any Exception stops this observation without notice; nothing restarts it here.
                try {
                    val watchedDb = (controller.watchedStateRepository as WatchedStateRepository).watchedStateDao.db
                    // Same watched_state table as variant 4 but a different query and sync mode 1.
                    b_2.m(watchedDb, false, arrayOf("watched_state"), DaoCallable(4))
                        .collect(UserDataCacheSync(controller, 1))
                } catch (e: Exception) {
                    // Errors while observing are ignored
                }
            }
            3 -> {
                (controller.fragment as VodBrowseFragment).D().g(FavoritesSyncCoroutine(controller, 2))
            }
            4 -> {
                try {
                    val watchedDb = (controller.watchedStateRepository as WatchedStateRepository).watchedStateDao.db
                    // Sync mode 2; the query and mode pairings must stay in step with
                    // UserDataCacheSync.
                    b_2.m(watchedDb, false, arrayOf("watched_state"), DaoCallable(5))
                        .collect(UserDataCacheSync(controller, 2))
                } catch (e: Exception) {
                    // Errors while observing are ignored
                }
            }
            else -> {
                (controller.fragment as VodBrowseFragment).D().g(FavoritesSyncCoroutine(controller, 4))
            }
        }
    }
}
