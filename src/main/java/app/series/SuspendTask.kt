/*
 * Toggles one series' favourite state from the grid's long press. invoke acts only for kind 4,
 * which casts the slots to the series info, its id and the grid's SeriesFavoriteAction. The
 * favourites DAO decides the branch: no row for the id starts a sync job with name and cover, an
 * existing row goes to refreshFavorites. Either way the action's details panel is refreshed
 * afterwards.
 */
package app.series

import actions.SeriesFavoriteAction
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import details.SeriesDetailsView
import images.ImageUrls
import kotlinx.coroutines.CoroutineScope

/**
 * app.async.SuspendTask's kind 4, moved: the series grid's favourite toggle (SeriesCallbacks 4). The
 * slots are those of SuspendTask: payload the grid's [SeriesFavoriteAction], accumulator the series id,
 * tag the series.
 */
class SuspendTask(
    private val payload: Any?,
    private val accumulator: Any?,
    private val tag: Any?,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any other kind returns without doing anything.
        if (kind == 4) toggleSeriesFavorite()
    }

    private suspend fun toggleSeriesFavorite(): Any {
        // These casts sit outside the try, so a wrong slot type throws out of invoke instead of
        // showing a message.
        val info = tag as XtreamSeriesInfo
        val seriesId = accumulator as String
        val action = payload as SeriesFavoriteAction
        try {
            val screen = action.screen
            val repository = screen.repository
            if (!repository.favoritesDao.findFavorite(seriesId)) {
                // A series without a name is stored as "Unknown Series".
                val name = info.name ?: "Unknown Series"
                val cover = ImageUrls.normalize(info.cover)
                repository.startSyncJob(seriesId, "series", name, cover)
                action.showMessage("Added to favorites")
            } else {
                repository.refreshFavorites(seriesId)
                action.showMessage("Removed from favorites")
            }
            (action.panel.invoke() as SeriesDetailsView).refresh()
        } catch (e: Exception) {
            // A null exception message shows as "Error: null".
            action.showMessage("Error: " + e.message)
        }
        return Unit
    }
}
