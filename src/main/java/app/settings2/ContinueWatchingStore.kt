package app.settings2

import android.content.Context
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import prefs.LocalCache

/** The Continue Watching history (the local cache) read by title: where a movie or an episode stopped. */
class ContinueWatchingStore(context: Context) {
    private val history = LocalCache(context)

    /**
     * The saved progress of a movie ([streamId]) or of a series' episode ([seriesId], [seasonNumber]);
     * with neither known, the entry of that [title].
     */
    fun findProgress(streamId: String?, seriesId: String?, seasonNumber: Int?, title: String?): ContinueWatchingItem? =
        history.getContinueWatching().firstOrNull { item ->
            when {
                streamId != null -> item.contentId == streamId
                seriesId != null -> item.seriesId == seriesId && (seasonNumber == null || item.seasonNumber == seasonNumber)
                else -> item.title == title
            }
        }
}
