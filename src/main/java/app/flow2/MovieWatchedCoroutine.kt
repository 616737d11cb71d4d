/*
 * Flips a movie's stored watched flag. It reads the current watched-state row for the id, builds a
 * fresh MOVIE row from the fragment's fields when none exists, and writes the opposite of
 * [currentlyWatched] with the current time.
 */
package app.flow2

import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import repository.WatchedStateRepository

/**
 * The movie detail's watched toggle (moved out of EpgSyncCoroutine, which keeps the EPG refresh).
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
        var currentState = repo.getWatchedState(id)

        // A new row identifies debrid titles by their TMDB and IMDb ids and Xtream titles by their
        // stream id, leaving the other source's ids null.
        val targetState =
            currentState ?: WatchedStateEntity(
                identityKey = id,
                contentType = "MOVIE",
                source = if (fragment.isDebrid) "debrid" else "xtream",
                durationMs = 0L,
                updatedAt = System.currentTimeMillis(),
                title = fragment.title,
                tmdbId = if (fragment.isDebrid) fragment.tmdbId?.toString() else null,
                imdbId = if (fragment.isDebrid) fragment.imdbId else null,
                iptvStreamId = if (fragment.isDebrid) null else streamId
            )

        // Toggles the stored watched flag
        repo.setWatched(targetState, !currentlyWatched, System.currentTimeMillis())
    }
}
