package app.series3

import android.util.Log
import app.dispatch.DispatchLambda
import app.flow.FlowWrapper
import app.series.SeriesEpisodesBlock
import app.series2.EpisodeListQuery
import app.tasks.r1_2
import app.tasks.s1_2
import app.tasks.w0_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOn

class EpisodesFlowCollector(
    private val stateId: Int,
    private val viewModel: EpisodeViewModel
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    /**
     * Forwards every item of the chosen episode flow to collector; emitAll keeps this suspended
     * until that flow completes or is cancelled.
     */
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        when (stateId) {
            0 -> {
                val repository = viewModel.repository
                val seriesId = viewModel.seriesId
                // A non-null value that is not an Int throws ClassCastException; null means no
                // season is selected.
                val intValue = value as Int?
                val hasSeason = intValue != null
                Log.d(
                    "SeriesDetailViewModelV2",
                    "Episodes flow triggered: seriesId=" + seriesId +
                            ", seasonNum=" + intValue + ", hasSeason=" + hasSeason
                )
                // Episodes of the selected season, or of the whole series when none is selected
                val flowsource = if (intValue != null) {
                    val episodeListQuery = EpisodeListQuery(repository, seriesId, intValue)
                    // Both branches apply the same wrapping, so the two results differ only in
                    // their query.
                    w0_2(r1_2(episodeListQuery, null), null, s1_2(20, 58, true)).f
                } else {
                    val dispatchLambda = DispatchLambda(25, repository, seriesId)
                    w0_2(r1_2(dispatchLambda, null), null, s1_2(20, 58, true)).f
                }
                collector.emitAll(flowsource)
            }
            else -> {
                // The trigger value must be a number, although it is not used
                (value as Number).toInt()
                val repository2 = viewModel.repository
                val seriesId2 = viewModel.seriesId
                val fromRepository = FlowWrapper(
                    SeriesEpisodesBlock(repository2, seriesId2)
                )
                // Only the upstream SeriesEpisodesBlock work moves to Dispatchers.IO; items still
                // reach collector in its own context.
                val flowOn = fromRepository.flowOn(Dispatchers.IO)
                collector.emitAll(flowOn)
            }
        }
    }
}
