package app.series

import app.series2.SeriesEpisodeRepository
import kotlinx.coroutines.flow.FlowCollector

/**
 * The v2 series screen's details: loads series [seriesId] into the v2 core when it isn't there
 * yet, then emits its series_v2_core row (nothing when the server doesn't know the series).
 */
class SeriesEpisodesBlock(
    private val repository: SeriesEpisodeRepository,
    private val seriesId: String,
) : suspend (FlowCollector<Any?>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>) {
        repository.seriesLoader.ensureSeriesLoaded(seriesId)
        repository.seriesLoader.coreSeriesDao.getSeriesById(seriesId)?.let { collector.emit(it) }
    }
}
