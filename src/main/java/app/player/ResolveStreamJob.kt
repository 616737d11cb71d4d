/*
 * Retries resolving a stream and publishes the outcome on `repository.movieDetailState`.
 * `reResolve` first publishes `MovieDetailState`, then runs `resolve` on the IO dispatcher. It
 * maps a success to `StreamSuccess` built from the resolved URL and this job's identifiers, and
 * maps a refresh-required result or an error to `ErrorState`. Any exception thrown along the way
 * also ends in an `ErrorState`, so the flow is always left with a final value.
 */
package app.player

import app.media.ContentRepository
import app.sources.ErrorResult
import app.sources.RefreshRequiredResult
import app.sources.SuccessResult
import app.sources.SourceResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Re-resolves a stream through the debrid source and publishes the outcome
 * to the repository's state flow.
 */
class ResolveStreamJob(
    private val repository: ContentRepository,
    private val streamId: String,
    private val extension: String,
    private val season: Int?,
    private val episode: Int?,
    private val backupId: String?,
    private val epgWindow: Boolean
) {
    /**
     * Every call passes the fixed "debrid" source together with this job's stream, episode, backup
     * and EPG-window values.
     */
    suspend fun resolve(): SourceResult =
        repository.sourceResolver.resolveStream(
            "debrid",
            null,
            true,
            streamId,
            extension,
            season,
            episode,
            backupId,
            epgWindow,
        )

    suspend fun reResolve() {
        repository.movieDetailState.value = MovieDetailState
        try {
            // The resolver runs on the IO dispatcher, and the state is set back on the caller's
            // context.
            val result = withContext(Dispatchers.IO) { resolve() }
            repository.movieDetailState.value =
                when (result) {
                    is SuccessResult -> StreamSuccess(
                        result.url,
                        season,
                        episode,
                        backupId,
                        streamId,
                        null,
                        null,
                        false,
                        null
                    )
                    is RefreshRequiredResult -> ErrorState(message = "Retry failed: Refresh required.")
                    is ErrorResult -> ErrorState(message = result.message)
                }
        } catch (e: Exception) {
            // The exception's message is kept in the error text.
            repository.movieDetailState.value = ErrorState(message = "Failed to re-resolve: ${e.message}")
        }
    }
}
