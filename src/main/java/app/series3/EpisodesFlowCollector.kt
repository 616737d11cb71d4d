/*
 * Supplies a series' episode stream as a transform step: given a downstream FlowCollector and an
 * upstream value, it emits every item of a chosen flow into that collector. With stateId 0 the
 * value is an optional season number that selects either a paged season query or a paged
 * whole-series query. With any other stateId the value must be numeric, and the
 * SeriesEpisodesBlock flow is emitted on the IO dispatcher. Both branches read repository and
 * seriesId from the same EpisodeViewModel.
 */
package app.series3

import android.util.Log
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import sqlquery.ChannelConfig
import app.cache3.EpisodeEntity2
import app.data.query.ObservedQuery
import app.series.SeriesEpisodesBlock
import app.series2.EpisodeListQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class EpisodesFlowCollector(
    private val stateId: Int,
    private val viewModel: EpisodeViewModel
) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        when (stateId) {
            0 -> {
                val repository = viewModel.repository
                val seriesId = viewModel.seriesId
                // A non-null value that is not an Int throws ClassCastException here.
                val intValue = value as Int?
                val hasSeason = intValue != null
                // For value 3 this logs seasonNum=3, hasSeason=true; for null it logs
                // seasonNum=null, hasSeason=false.
                Log.d(
                    "SeriesDetailViewModelV2",
                    "Episodes flow triggered: seriesId=" + seriesId +
                            ", seasonNum=" + intValue + ", hasSeason=" + hasSeason
                )
                // Episodes of the selected season, or of the whole series when none is selected
                val flowsource = if (intValue != null) {
                    val episodeListQuery = EpisodeListQuery(repository, seriesId, intValue)
                    // Pages hold 20 items with placeholders on; the Pager calls the factory for
                    // each new PagingSource, while episodeListQuery is built once per trigger
                    // value.
                    @Suppress("UNCHECKED_CAST")
                    Pager(PagingConfig(20, enablePlaceholders = true)) { episodeListQuery.invoke() as PagingSource<Int, EpisodeEntity2> }.flow
                } else {
                    // The whole series, by season and episode (DispatchLambda 25's query source).
                    val dao = repository.episodeDao
                    Pager(PagingConfig(20, enablePlaceholders = true)) {
                        // bindText fills the single ? with seriesId at index 1, since SQLite
                        // numbers parameters from 1; ordering by season, then episode, puts S1E9
                        // before S2E1.
                        ObservedQuery(ChannelConfig("SELECT * FROM episodes_v2_core WHERE series_id = ? ORDER BY season_number ASC, episode_number ASC") { (it as androidx.sqlite.SQLiteStatement).bindText(1, seriesId) },
                            dao, dao.database, arrayOf("episodes_v2_core"), 0)
                    }.flow
                }
                // emitAll forwards each PagingData from the chosen Pager to the downstream
                // collector and suspends while that flow is active.
                collector.emitAll(flowsource)
            }
            else -> {
                // The trigger value must be a number, although it is not used
                (value as Number).toInt()
                val repository2 = viewModel.repository
                val seriesId2 = viewModel.seriesId
                val fromRepository = flow(
                    SeriesEpisodesBlock(repository2, seriesId2)
                )
                // flowOn runs the SeriesEpisodesBlock body on Dispatchers.IO, while values still
                // reach the collector in the caller's context.
                val flowOn = fromRepository.flowOn(Dispatchers.IO)
                collector.emitAll(flowOn)
            }
        }
    }
}
