/*
 * Two suspend extensions. One fetches debrid sources for an episode, picks the best through
 * contentRepository, and passes it to playbackResolver unless it is a plain http link. The other
 * reads language lists for release hashes from the release_languages table in batched queries.
 */
package app.player

import androidx.room.util.performSuspending
import app.db.iptv.SqlListQuery
import app.languages.LanguageSyncRepository

internal suspend fun PlaybackCoordinator.loadDebridStreams(
    startedForEpisodeTitle: String,
    requestedSeason: Int,
    requestedEpisode: Int,
    preferredQuality: String?,
    providerName: String,
    titleEntry: ContentRepository.UnifiedContentItem?
) {
    try {
        // The quality is sent as an empty string when none is preferred, and clientId falls back
        // to providerName when there is no title entry.
        val debridStreams = unifiedSourceProvider.fetchSources(
            title = startedForEpisodeTitle,
            season = requestedSeason,
            episode = requestedEpisode,
            quality = preferredQuality ?: "",
            clientId = titleEntry?.clientId ?: providerName,
            clientUrl = titleEntry?.clientUrl
        )

        if (debridStreams.isNotEmpty()) {
            val bestStream = contentRepository.selectBestStream(
                providerStreams = debridStreams,
                providerName = providerName,
                entry = titleEntry,
                emptySet()
            )
            val sid = bestStream.stream.stream_id
            val direct = bestStream.stream.direct_source
            // Direct means a non-blank link that starts with http and does not end in .torrent, so
            // an http link ending in .torrent still goes to the resolver.
            val isDirect = !direct.isNullOrBlank() && (direct.startsWith("http", ignoreCase = true) && !direct.endsWith(".torrent", ignoreCase = true))
            // Only sources that are not plain http links are resolved through the debrid provider
            if (!isDirect && (!direct.isNullOrBlank() || !sid.isNullOrBlank())) {
                // A direct link, or no fetched sources at all, leaves this function without
                // starting playback.
                playbackResolver.play(
                    "debrid",
                    null,
                    false,
                    sid,
                    direct,
                    requestedSeason,
                    requestedEpisode,
                    preferredQuality,
                    true
                )
            }
        }
    } catch (e: Exception) {
        // Failures, including cancellation, are passed on to the caller
        throw e
    }
}

internal suspend fun LanguageSyncRepository.loadReleaseLanguages(hashes: ArrayList<String>): Map<String, List<String>> {
    // Empty input returns without running any query.
    if (hashes.isEmpty()) {
        return kotlin.collections.emptyMap()
    }
    // Duplicate hashes are removed, and chunks of 900 keep each query at 900 bound parameters or
    // fewer; 2000 hashes run as 900, 900 and 200.
    val batches = hashes.distinct().chunked(900)
    val rows = batches.flatMap { batch ->
        val placeholders = batch.joinToString(",") { "?" }
        // One placeholder is made per hash in the batch, and the rows from all batches are joined
        // into one list.
        performSuspending(dao.source, true, false, SqlListQuery("SELECT * FROM release_languages WHERE hash IN ($placeholders)", 1, batch))
    }
    // Languages are split on commas with blank entries dropped, so "en,,fr" gives [en, fr]; if two
    // rows share a hash, the later one wins.
    return rows.associate { row ->
        row.hash to row.languages.split(',').filter { it.isNotBlank() }
    }
}
