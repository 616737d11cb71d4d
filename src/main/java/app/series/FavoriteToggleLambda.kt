/*
 * Runs one of three suspend actions for a series detail screen, chosen by kind. It can load the
 * details on the IO dispatcher and render them, flip the series' favorite status through the
 * repository and show a toast, or read the stored status into the screen's favorite state. The
 * toggle and refresh paths catch exceptions, so a failure shows a toast or a log line instead of
 * reaching the caller.
 */
package app.series

import android.util.Log
import android.widget.Toast
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// kind 0 loads the details, kind 1 toggles the favorite, any other kind refreshes the favorite state
class FavoriteToggleLambda(
    private val activity: SeriesDetailActivity,
    private val seriesId: String,
    private val kind: Int
) {

    suspend operator fun invoke() {
        when (kind) {
            0 -> {
                val tmdbRemoteDataSource = activity.tmdbRemoteDataSource
                // The network call runs off the caller's dispatcher, and rendering happens after
                // withContext returns, back on the caller's context.
                val details = withContext(Dispatchers.IO) {
                    tmdbRemoteDataSource.getSeriesDetails(seriesId)
                }
                activity.renderDetails(seriesId, details)
            }

            1 -> try {
                val repo = activity.repository
                // A found favorite takes the branch that sets the state to false; otherwise the
                // series is added, with a placeholder title when seriesTitle is null.
                if (repo.favoritesDao.findFavorite(seriesId)) {
                    repo.refreshFavorites(seriesId)
                    Toast.makeText(activity, R.string.favorite_removed, Toast.LENGTH_SHORT).show()
                    SeriesDetailActivity.setFavoriteState(activity, isFavorite = false)
                } else {
                    repo.startSyncJob(
                        seriesId,
                        "series",
                        activity.seriesTitle ?: activity.getString(R.string.series_detail_title_placeholder),
                        activity.coverUrl,
                    )
                    Toast.makeText(activity, R.string.favorite_added, Toast.LENGTH_SHORT).show()
                    SeriesDetailActivity.setFavoriteState(activity, isFavorite = true)
                }
            } catch (e: Exception) {
                Toast.makeText(
                    activity,
                    e.message ?: activity.getString(R.string.series_detail_error_loading),
                    Toast.LENGTH_SHORT
                ).show()
            }

            else -> try {
                SeriesDetailActivity.setFavoriteState(activity, activity.repository.favoritesDao.findFavorite(seriesId))
            } catch (e: Exception) {
                Log.w("SeriesDetailActivity", "Favorite state lookup failed", e)
            }
        }
    }

}
