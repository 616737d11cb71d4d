package app.series

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the stored progress of [episodes] (season [seasonInt]) off the main thread and, if the
 * controller still shows that list, puts it into the controller's maps and the episode rows, then
 * updates the watched count, the resume card and the play button.
 */
class RefreshWatchedContinuation(
    private val controller: DetailController,
    private val episodes: List<EpisodeItem>,
    private val seasonInt: Int?,
    completion: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = withContext(Dispatchers.IO) { controller.collectProgress(episodes, seasonInt) }
        // A season switched meanwhile makes this result stale.
        if (controller.currentEpisodes !== episodes) return
        @Suppress("UNCHECKED_CAST")
        val progress = controller.episodeProgress as LinkedHashMap<String, Int>
        @Suppress("UNCHECKED_CAST")
        val positions = controller.resumePositions as LinkedHashMap<String, Long>
        @Suppress("UNCHECKED_CAST")
        val finished = controller.finishedEpisodeIds as LinkedHashSet<String>
        progress.clear(); progress.putAll(result.progress)
        positions.clear(); positions.putAll(result.positions)
        finished.clear(); finished.addAll(result.finished)
        val adapter = controller.episodeAdapter as EpisodeAdapter
        adapter.watchedKeys.clear(); adapter.watchedKeys.addAll(result.finished)
        adapter.progressByKey.clear(); adapter.progressByKey.putAll(result.progress)
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
        controller.progressText.text = controller.progressText.context.getString(
            com.debridxtream.tv.R.string.f_watched_progress, result.finished.size, episodes.size)
        controller.updateResumeCard(episodes)
        controller.updatePlayButton()
    }
}
