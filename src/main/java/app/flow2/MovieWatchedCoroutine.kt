package app.flow2

import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import app.settings2.PlaybackPrefs
import repository.WatchedStateRepository

/**
 * The movie detail's watched toggle (moved out of EpgSyncCoroutine, which keeps the EPG refresh);
 * out of the build with MovieDetailFragment.
 */
object MovieWatchedCoroutine {
    suspend fun markMovieWatched(
        fragment: MovieDetailFragment,
        currentlyWatched: Boolean,
        id: String,
        streamId: String,
        directUrl: String?,
        extension: String?
    ) {
        val repo: WatchedStateRepository = fragment.watchedStateRepository
        val prefs = PlaybackPrefs(fragment.requireContext())
        var currentState = repo.observeWatchedState(id)

        // An existing record is reused; debrid titles store TMDB and IMDb ids, others store the
        // stream id.
        val targetState =
            currentState ?: WatchedStateEntity(
                id = id,
                type = "MOVIE",
                directUrl = directUrl,
                durationMs = 0L,
                lastResolvedAtEpochMs = System.currentTimeMillis(),
                title = fragment.title,
                posterUrl = extension,
                tmdbId = if (fragment.isDebrid) fragment.tmdbId?.toString() else null,
                imdbId = if (fragment.isDebrid) fragment.imdbId else null,
                streamId = if (fragment.isDebrid) null else streamId
            )

        // Toggles the stored watched flag
        repo.setWatched(targetState, !currentlyWatched, System.currentTimeMillis())
        prefs.putString(streamId)
    }
}
