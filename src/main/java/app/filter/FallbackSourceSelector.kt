/*
 * Picks a replacement for a failed stream from its alternates, remembering across calls which
 * stream failed last and how many alternates were tried. Repeated failures of the same stream walk
 * through its first two alternates that have a non-blank direct source, and any other outcome
 * resets that state.
 */
package app.filter

import repository.Stream

class FallbackSourceSelector {

    private var lastFailedStreamId: String? = null
    private var attempt: Int = 0

    fun nextFallbackSource(failedStreamId: String, sources: List<Stream>): Stream? {
        val failedSource = sources.firstOrNull { stream -> stream.info.stream_id == failedStreamId }
        if (failedSource == null) {
            lastFailedStreamId = null
            attempt = 0
            return null
        }

        // A different failed id starts over: for "A" the first call returns alternate 0, the next
        // returns alternate 1, and the third returns null and resets.
        val currentAttempt = if (lastFailedStreamId == failedStreamId) attempt else 0
        val nextSource = if (currentAttempt < 2) {
            failedSource.alternates
                .filter { alt -> !alt.directSource.isNullOrBlank() }
                .let { alternates -> alternates.getOrNull(currentAttempt) }
                ?.let { alt ->
                    failedSource.copy(
                        vod = failedSource.info.copy(direct_source = alt.directSource),
                        cacheState = alt.cacheStatus,
                        provider = alt.provider,
                        displayName = alt.sourceName,
                        headers = alt.headers,
                    )
                }
        } else {
            null
        }

        if (nextSource == null) {
            lastFailedStreamId = null
            attempt = 0
            return null
        }

        lastFailedStreamId = failedStreamId
        attempt = currentAttempt + 1
        return nextSource
    }
}
