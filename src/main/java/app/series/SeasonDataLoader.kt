package app.series

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the season watch-progress off the main thread, then stores the
 * result in the controller's maps and refreshes the season UI.
 */
@Suppress("UNCHECKED_CAST")
suspend fun DetailController.loadSeasonData(
    seasons: List<EpisodeItem>,
    targetUserId: Int?,
) {
    val watched = finishedEpisodeIds as LinkedHashSet<String>
    val watchedDurations = resumePositions as LinkedHashMap<String, Long>
    val progressMap = episodeProgress as LinkedHashMap<String, Int>
    // The progress map is built on the IO dispatcher; the code after it runs on the caller's
    // context.
    val data = withContext(Dispatchers.IO) {
        collectProgress(seasons, targetUserId)
    }
    // Each map is cleared before refilling, so entries from earlier loads do not remain.
    progressMap.clear()
    progressMap += data.progress
    watchedDurations.clear()
    watchedDurations += data.durations
    watched.clear()
    watched += data.finishedIds
    // The episode rows take the new progress and watched sets and are bound again.
    val adapter = episodeAdapter as EpisodeAdapter
    adapter.progressByKey = progressMap
    adapter.watchedKeys = watched
    adapter.notifyDataSetChanged()
    updateResumeCard(seasons)
    updatePlayButton()
}
