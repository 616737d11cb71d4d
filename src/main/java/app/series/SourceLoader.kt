package app.series

import common.ResultUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SourceLoader(
    private val seasonEpisode: Pair<Int, Int>,
    private val viewModel: SourceResults,
    private val params: EpisodeItem,
    private val episodeKey: String,
    private val sheet: SourcesSheet
) {

    suspend fun load() {
        try {
            val season = seasonEpisode.first
            val episode = seasonEpisode.second

            // Only the debrid fetch is moved to IO. The IPTV fetch and refresh run on the caller's
            // dispatcher.
            val debridSources = withContext(Dispatchers.IO) {
                viewModel.fetchDebridSources(season, episode)
            }

            // IPTV fetch
            val iptv = viewModel.fetchIptvSources(season, episode)

            // Merge: debrid sources first, then IPTV sources
            val merged = debridSources + ResultUtils.asSources(iptv)
            android.util.Log.e(
                "SeriesDetailActivity",
                "Received ${debridSources.size} debrid + ${merged.size - debridSources.size} IPTV sources. Updating bottom sheet."
            )

            // Cache merged sources
            viewModel.map[params.id] = merged

            // Discard stale results if the user navigated away while we were fetching.
            if (viewModel.isStale(episodeKey)) {
                android.util.Log.d(
                    "SeriesDetailActivity",
                    "Ignoring stale Debrid sources for episode=$episodeKey"
                )
                return
            }

            // Reached only while episodeKey is still current.
            // Update source state
            viewModel.sourcesState.submit(merged)
            viewModel.updateSourceStatus(merged, season, episode, false)
            sheet.updateSources(merged)

            // Refreshed IPTV sources, merged again behind the debrid sources
            val refreshedIptv = viewModel.refreshIptvSources(iptv, season, episode)
            val refreshed = debridSources + ResultUtils.asSources(refreshedIptv)

            // The refresh suspends, so the viewer may have moved on since the first check.
            if (viewModel.isStale(episodeKey)) {
                return
            }

            viewModel.map[params.id] = refreshed
            // Skips redrawing the sheet when the refresh produced an equal list. The cache and
            // finishSourceLoad still receive the refreshed list.
            if (refreshed != merged) {
                sheet.updateSources(refreshed)
            }
            viewModel.finishSourceLoad(
                params.id,
                refreshed,
                sheet
            )
        } catch (e: Exception) {
            // This catches failures from any step above, including the updates made after the
            // first staleness check.
            android.util.Log.e(
                "SeriesDetailActivity",
                "Error fetching sources: ${e.message}",
                e
            )
            // Do not surface a source-fetch failure for an episode the viewer
            // has already navigated away from.
            if (viewModel.isStale(episodeKey)) {
                android.util.Log.d(
                    "SeriesDetailActivity",
                    "Ignoring stale Debrid source error for episode=$episodeKey"
                )
                return
            }
            viewModel.handleSourceError(
                params,
                episodeKey,
                seasonEpisode,
                sheet,
                e
            )
        }
    }
}
