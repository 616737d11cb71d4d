/*
 * Suspend function object with two modes chosen by kind. Mode 1 runs in the caller's context: it
 * publishes RefreshingState on the repository, checks the metadata, then runs a mode 0 copy of
 * itself on Dispatchers.IO through withContext, picks one result with
 * ContentRepository.selectSource and starts playback. Mode 0 only wraps a GlobalSearchCoroutine in
 * coroutineScope and returns its result, which mode 1 casts to a list. Mode 1 always returns Unit
 * and reports problems through ErrorState on the same state.
 */
package app.player

import app.datastore.ContentRepository
import app.dispatch.GlobalSearchCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal class RefreshSourceCoroutine private constructor(
    @JvmField val kind: Int,
    @JvmField val service: ContentRepository,
    @JvmField val sourceId: String?,
    @JvmField val mediaTitle: String?,
    @JvmField val mediaYear: String?,
    @JvmField val mediaId: String?,
    @JvmField val request: SourceProfile?,
    @JvmField val excludedHosts: Set<String>,
) : suspend (CoroutineScope) -> Any? {

    // Refreshes the direct source and restarts playback with it.
    constructor(
        service: ContentRepository,
        mediaTitle: String?,
        mediaYear: String?,
        mediaId: String?,
        request: SourceProfile?,
        excludedHosts: Set<String>,
    ) : this(1, service, null, mediaTitle, mediaYear, mediaId, request, excludedHosts)

    // Searches for fresh sources; runs on the IO dispatcher.
    constructor(
        service: ContentRepository,
        sourceId: String?,
        mediaTitle: String?,
        mediaYear: String?,
        mediaId: String?,
        request: SourceProfile?,
        excludedHosts: Set<String>,
    ) : this(0, service, sourceId, mediaTitle, mediaYear, mediaId, request, excludedHosts)

    override suspend fun invoke(scope: CoroutineScope): Any? {
        val sourceProfile = request
        if (kind == 0) {
            val streamId = sourceId
            // mediaId is passed on only when excludedHosts does not contain it; otherwise null is
            // passed.
            val debridSourceMaybe = if (mediaId !in excludedHosts) mediaId else null
            val allowedLanguages = sourceProfile?.languages
            return coroutineScope(
                GlobalSearchCoroutine(
                    mediaTitle,
                    streamId,
                    "debrid",
                    null,
                    mediaYear,
                    debridSourceMaybe,
                    allowedLanguages,
                    null,
                    service.sourceClient,
                ),
            )
        } else {
            val state = service.state
            state.value = RefreshingState
            // Only all three blank stops the refresh; a blank title with year 2010 still searches.
            if (mediaTitle.isNullOrBlank() && mediaYear.isNullOrBlank() && mediaId.isNullOrBlank()) {
                state.value = ErrorState("Missing metadata to refresh direct source.")
                return Unit
            }
            try {
                val newId = sourceProfile?.streamId
                // A non-list search result throws ClassCastException at the cast, which the catch
                // below turns into an ErrorState.
                val sources = withContext(
                    Dispatchers.IO,
                    RefreshSourceCoroutine(service, newId, mediaTitle, mediaYear, mediaId, sourceProfile, excludedHosts),
                ) as List<*>
                if (sources.isEmpty()) {
                    state.value = ErrorState("No fresh movie sources found.")
                    return Unit
                }
                // newId is the profile's streamId, used as the search stream id and again when
                // choosing a source; with no profile both are null.
                val refreshedSource = ContentRepository.selectSource(sources, newId, sourceProfile, excludedHosts)
                // Direct playback is requested only when a profile exists and its directPlayback
                // is set.
                service.startPlayback(
                    refreshedSource,
                    null,
                    null,
                    mediaId,
                    sourceProfile != null && sourceProfile.directPlayback,
                    true,
                    true,
                )
            } catch (e: Exception) {
                // Any Exception from the search, the selection or startPlayback lands here; a null
                // message shows as the text null.
                state.value = ErrorState("Failed to refresh source: ${e.message}")
            }
            return Unit
        }
    }
}
