/*
 * Runs one long-lived collection, chosen by stateId, against the fragment passed as viewModel and
 * the flows of its inner viewModel. Most branches pair a flow with a StateSyncLambda or
 * SeriesStateCollector built with a fixed index, and that pairing is set only here. Branches 1 and
 * 3 wrap branches 0 and 2 in repeatOnLifecycle, and the else branch also uses it, so those
 * collections follow the view's STARTED state. run suspends for as long as its collection lasts.
 */
package app.series3

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest

/**
 * stateId selects the branch in run; any value outside 0 to 12, negatives included, falls to the
 * else branch.
 */
class DetailFlowCollector(
    private val stateId: Int,
    private val viewModel: SeriesDetailFragment,
) {

    suspend fun run() {
        when (stateId) {
            0 -> {
                val watchedStateRepository = viewModel.watchedStateRepository
                // Room flow that re-emits whenever the watched_state table changes
                val watchedStates = watchedStateRepository.observeWatchedEpisodeKeys()
                // collectLatest cancels an unfinished StateSyncLambda call when the table emits
                // again, so only the newest set of keys is handled to the end.
                watchedStates.collectLatest { StateSyncLambda(viewModel, 0)(it) }
            }
            1 -> {
                val lifecycleOwner = viewModel.getViewLifecycleOwner()
                // Suspends until the view lifecycle is destroyed; each time it reaches STARTED a
                // fresh branch-0 collector runs, and that collector is cancelled when the
                // lifecycle falls below STARTED.
                lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    DetailFlowCollector(0, viewModel).run()
                }
            }
            2 -> {
                val updates = viewModel.viewModel.watchedStates
                val stateSyncLambda2 = StateSyncLambda(viewModel, 1)
                updates.collectLatest { stateSyncLambda2(it) }
                // Reached only if the flow completes, and then run fails with
                // IllegalStateException.
                error("SharedFlow never completes, this call should never return.")
            }
            3 -> {
                val lifecycleOwner = viewModel.getViewLifecycleOwner()
                lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    DetailFlowCollector(2, viewModel).run()
                }
            }
            4 -> {
                val stateFlow = viewModel.viewModel.details
                val seriesStateCollector = SeriesStateCollector(viewModel, 1)
                // Plain collect handles values one at a time, so a slow SeriesStateCollector
                // delays later values rather than dropping them; branches 4 to 9, 11 and 12 behave
                // the same way.
                stateFlow.collect(seriesStateCollector)
            }
            5 -> {
                val stateFlow = viewModel.viewModel.episodeCounts
                val seriesStateCollector = SeriesStateCollector(viewModel, 2)
                stateFlow.collect(seriesStateCollector)
            }
            6 -> {
                val mutableStateFlow = viewModel.viewModel.seasonProgress
                val seriesStateCollector2 = SeriesStateCollector(viewModel, 3)
                mutableStateFlow.collect(seriesStateCollector2)
            }
            7 -> {
                val flow = viewModel.viewModel.state
                val stateSyncLambda2 = SeriesStateCollector(viewModel, 4)
                flow.collect(stateSyncLambda2)
            }
            8 -> {
                val mutableStateFlow = viewModel.viewModel.notices
                val seriesStateCollector2 = SeriesStateCollector(viewModel, 5)
                mutableStateFlow.collect(seriesStateCollector2)
            }
            9 -> {
                val flow = viewModel.viewModel.selectedSeason
                val stateSyncLambda2 = SeriesStateCollector(viewModel, 6)
                flow.collect(stateSyncLambda2)
            }
            // If streamsController or its adapter is null, the value is skipped.
            10 -> {
                // The episode list follows the selected season.
                val flow = viewModel.viewModel.seasonEpisodes
                // Unlike its neighbours, this drops handling of a value once a newer one arrives.
                flow.collectLatest { viewModel.streamsController?.adapter?.submitData(it) }
            }
            11 -> {
                val flow = viewModel.viewModel.uiState
                val stateSyncLambda2 = SeriesStateCollector(viewModel, 7)
                flow.collect(stateSyncLambda2)
            }
            12 -> {
                val flow = viewModel.viewModel.items
                val stateSyncLambda2 = SeriesStateCollector(viewModel, 8)
                flow.collect(stateSyncLambda2)
            }
            else -> {
                val lifecycleOwner = viewModel.getViewLifecycleOwner()
                val stateSyncLambda4 = StateSyncLambda(viewModel, 2)
                // The block receives the CoroutineScope of each STARTED period, and that scope is
                // cancelled whenever the view stops.
                lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { stateSyncLambda4(this) }
            }
        }
    }
}
