/*
 * Fetches a trailer string for an id and media type. Kind 0 calls the repository directly, and any
 * other kind runs the same call on Dispatchers.IO.
 */
package app.flow2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun lookupTrailer(kind: Int, repository: TmdbRepository, tmdbId: String, mediaType: String): String? {
    return if (kind == 0) {
        repository.fetchTrailer(tmdbId, mediaType)
    } else {
        withContext(Dispatchers.IO) { repository.fetchTrailer(tmdbId, mediaType) }
    }
}
