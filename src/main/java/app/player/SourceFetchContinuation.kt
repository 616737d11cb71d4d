/*
 * Fetches playback sources for one episode on the IO dispatcher and hands them to the playback
 * controller, reporting through its uiState: loading first, then either an error or the start of
 * playback. A running fetch for the same episode key is awaited before this one starts.
 */
package app.player

import com.debridxtream.tv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun PlayerViewModel.fetchSources(
    showId: String,
    season: Int,
    episode: Int,
    profile: SourceProfile?,
    profileId: String?,
    excludeSourceIds: Set<String>,
    posterUrl: String,
    forceRefresh: Boolean
) {
    playbackController.uiState.value = SourcesLoading
    try {
        // Wait for a fetch of the same episode that is still running.
        if (activeFetchKey == "$showId:$season:$episode") {
            fetchJob?.join()
        }
        // The profile object's id is preferred; profileId is used only when no profile is given.
        val profileName = profile?.id ?: profileId
        val sources = withContext(
            Dispatchers.IO,
            SourceFetchTask(this, showId, season, episode, posterUrl, profileName, profile, excludeSourceIds, null)
        )
        // An empty result ends here with an error state, so startPlayback never receives an empty
        // list.
        if (sources.isEmpty()) {
            playbackController.uiState.value =
                SourcesError(context.getString(R.string.c_no_sources_next_episode))
            return
        }
        val request = playbackController.buildPlayRequest(sources, profileId, profile, excludeSourceIds)
        // Auto-selection is on only when a profile is present and allows it, and a non-empty
        // exclusion set marks this as a retry.
        playbackController.startPlayback(
            request,
            season,
            episode,
            posterUrl,
            profile != null && profile.autoSelect,
            forceRefresh,
            excludeSourceIds.isNotEmpty()
        )
    } catch (e: Exception) {
        // Any exception becomes an error state; a missing message leaves an empty detail in the
        // text.
        playbackController.uiState.value =
            SourcesError(context.getString(R.string.f_failed_to_fetch_sources, e.message ?: ""))
    }
}
