/*
 * Looks up the watched state of one id through the application's component. When the id is
 * watched, it records the id in the adapter's watchedKeys and notifies the adapter.
 */
package app.player

import app.di.ApplicationComponent
import com.renvalor.debridxtreamiptv.MainApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.WatchedStateRepository

class WatchedJob(
    private val model: EpisodeBrowserAdapter,
    private val id: String
) {
    /**
     * Returns false when there is no context, no repository or no stored state.
     */
    suspend fun isWatched(): Boolean {
        val context = model.appContext ?: return false
        val component = (context.applicationContext as MainApplication).generatedComponent() as ApplicationComponent
        val watchedRepo = component.watchedStateRepositoryProvider.get() as WatchedStateRepository? ?: return false
        return watchedRepo.getWatchedState(id)?.isWatched == true
    }

    suspend fun markWatched() {
        val watched = withContext(Dispatchers.IO) { isWatched() }
        // add returns false for an id already present, so the adapter is notified only once per
        // id.
        if (watched && model.watchedKeys.add(id)) {
            model.notifyWatchedChanged(id)
        }
    }
}
