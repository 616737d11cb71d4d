package app.series

import kotlinx.coroutines.CoroutineScope

/**
 * Reads the stored progress of [episodes] (season [seasonInt]) into the controller and its rows
 * ([loadSeasonData]), then shows how many of them are watched.
 */
class RefreshWatchedContinuation(
    private val controller: DetailController,
    private val episodes: List<EpisodeItem>,
    private val seasonInt: Int?,
    completion: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        controller.loadSeasonData(episodes, seasonInt)
        controller.progressText.text = controller.progressText.context.getString(
            com.debridxtream.tv.R.string.f_watched_progress, episodes.count { it.id in controller.finishedEpisodeIds as Set<*> }, episodes.size)
    }
}
