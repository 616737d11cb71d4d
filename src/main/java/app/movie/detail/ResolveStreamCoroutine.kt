/*
 * Resolves a stream URL through the source manager, passing the stream's headers, title, tmdbId
 * and infoHash (each null when no stream is given) along with the activity, and returns the
 * untyped result. Both variant branches make the same call.
 */
package app.movie.detail

import kotlinx.coroutines.CoroutineScope
import repository.Stream

internal class ResolveStreamCoroutine(
    private val playback: VodPlaybackContext,
    private val streamUrl: String?,
    private val stream: Stream?,
    private val variant: Int
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? = when (variant) {
        0 -> playback.sourceManager.resolveStream(
            streamUrl, stream?.headers, stream?.title, stream?.tmdbId, stream?.infoHash, playback.activity
        )
        else -> playback.sourceManager.resolveStream(
            streamUrl, stream?.headers, stream?.title, stream?.tmdbId, stream?.infoHash, playback.activity
        )
    }
}
