package app.series

import kotlinx.coroutines.CoroutineScope

/** Fetches [seriesId]'s info again (stored with its seasons and episodes) and publishes the outcome. */
class RefreshSeriesJob(
    private val viewModel: SeriesViewModel,
    private val seriesId: String,
    completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel._state.value = MovieDetailState.Refreshing
        val detail = viewModel.repository.syncSeriesDetail(seriesId)
        viewModel._state.value = if (detail != null) MovieDetailState.Refreshed(detail) else MovieDetailState.Failed("Failed to refresh series $seriesId")
    }
}
