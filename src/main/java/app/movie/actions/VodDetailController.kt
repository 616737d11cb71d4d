package app.movie.actions

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.cache2.FavoritesCache
import app.movie.detail.VodBrowseFragment
import app.userdata.UserDataCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import repository.WatchedStateRepository
import repository.XtreamRepository

/**
 * The movies tab's user data: the cache its cards read, with the repositories its long-press
 * menu writes (favourites, watched state).
 */
class VodDetailController(
    val fragment: VodBrowseFragment,
    val xtreamRepository: XtreamRepository,
    val watchedStateRepository: WatchedStateRepository,
    favoritesCache: FavoritesCache,
) : UserDataCache(favoritesCache, fragment::refreshBadges) {
    /** Runs [block] in the fragment's view scope. */
    fun launch(block: suspend (CoroutineScope) -> Unit) {
        fragment.viewLifecycleOwner.lifecycleScope.launch(block = block)
    }

    companion object {
        @JvmStatic
        fun showToast(controller: VodDetailController, message: String) {
            val context = controller.fragment.context ?: return
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
