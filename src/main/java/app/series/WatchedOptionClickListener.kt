package app.series

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import kotlinx.coroutines.launch
import repository.WatchedStateRepository

/**
 * The episode menu's choice: marks [episode] watched, or unwatched when [isWatched], under the
 * watched-state [key]; the stored row keeps its progress, a new one is made for a first mark.
 * The season's rows are then read again.
 */
class WatchedOptionClickListener(
    private val adapter: EpisodeAdapter,
    context: Context,
    private val episode: EpisodeItem,
    private val key: String,
    private val isWatched: Boolean,
    private val kind: Int,
) : DialogInterface.OnClickListener {
    private val activity = context as SeriesDetailActivity

    override fun onClick(dialog: DialogInterface, which: Int) {
        val repository = activity.watchedStateRepository as WatchedStateRepository
        activity.lifecycleScope.launch {
            try {
                val existing = repository.getWatchedState(key)
                    ?: WatchedStateEntity(identityKey = key, contentType = "EPISODE", title = episode.title,
                        seriesId = activity.seriesId, episodeNumber = episode.episodeNum, episodeId = episode.id)
                repository.setWatched(existing, !isWatched, System.currentTimeMillis())
                Toast.makeText(activity, if (isWatched) R.string.c_marked_unwatched else R.string.c_marked_watched, Toast.LENGTH_SHORT).show()
                activity.seriesSeasonUi.refreshWatchedStates()
            } catch (e: Exception) {
                Toast.makeText(activity, R.string.c_unable_to_update_watched_state, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
