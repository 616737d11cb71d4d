package app.series

import android.support.v4.media.session.b_2
import androidx.lifecycle.v0_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the season watch-progress off the main thread, then stores the
 * result in the controller's maps and refreshes the season UI.
 */
suspend fun DetailController.loadSeasonData(
    seasons: List<String>,
    targetUserId: Int?,
) {
    val watched = finishedEpisodeIds
    val watchedDurations = episodeDurations
    val progressMap = episodeProgress
    // The progress map is built on the IO dispatcher; the code after it runs on the caller's
    // context.
    val data = withContext(Dispatchers.IO) {
        buildProgressMap(seasons, targetUserId)
    }
    // Each map is cleared before refilling, so entries from earlier loads do not remain.
    progressMap.clear()
    progressMap += data.progress
    watchedDurations.clear()
    watchedDurations += data.durations
    watched.clear()
    watched += data.finishedIds
    b_2.a0(views, v0_2(this, 2))
    updateResumeCard(seasons)
    updatePlayButton()
}
