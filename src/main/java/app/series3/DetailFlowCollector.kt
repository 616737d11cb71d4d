package app.series3

import android.support.v4.media.session.b_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.db.iptv.QueryDispatcher
import app.addons.SessionCoroutine
import kotlinx.coroutines.flow.collectLatest

/**
 * Runs one flow collection chosen by stateId; ids outside 0..12 fall to the lifecycle-scoped
 * StateSyncLambda branch.
 */
class DetailFlowCollector(
    private val stateId: Int,
    private val viewModel: SeriesDetailFragment,
) {
    /**
     * Returns only when the chosen flow completes; cancelling the calling coroutine ends it with
     * CancellationException.
     */
    suspend fun run() {
        when (stateId) {
            0 -> {
                val watchedStateRepository = viewModel.watchedStateRepository
                // Room flow that re-emits whenever the watched_state table changes
                val watchedStates = b_2.m(
                    watchedStateRepository.dao.db,
                    false,
                    arrayOf("watched_state"),
                    QueryDispatcher(3)
                )
                // collectLatest cancels a handler still working on an older snapshot when the
                // table changes again, so only the newest watched state is applied.
                watchedStates.collectLatest(StateSyncLambda(viewModel, 0))
            }
            1 -> {
                val lifecycleOwner = viewModel.getViewLifecycleOwner()
                // A fresh case 0 collector is built each time the block starts, so the Room
                // collection restarts with the lifecycle rather than resuming.
                lifecycleOwner.repeatOnLifecycle(Lifecycle.State.DESTROYED) {
                    DetailFlowCollector(0, viewModel).run()
                }
            }
            2 -> {
                val updates = viewModel.getViewModel().updates
                val stateSyncLambda2 = StateSyncLambda(viewModel, 1)
                updates.collectLatest(stateSyncLambda2)
                // Reached only if updates completes; throwing IllegalStateException makes an
                // unexpected completion visible instead of a silent return.
                error("SharedFlow never completes, this call should never return.")
            }
            3 -> {
                val lifecycleOwner = viewModel.getViewLifecycleOwner()
                lifecycleOwner.repeatOnLifecycle(Lifecycle.State.DESTROYED) {
                    DetailFlowCollector(2, viewModel).run()
                }
            }
            // Cases 4 to 12 pair one ViewModel flow with a collector whose index selects its
            // handler; collect handles every value in order, so a slow handler delays later
            // values.
            4 -> {
                val stateFlow = viewModel.getViewModel().events
                val seriesStateCollector = SeriesStateCollector(viewModel, 1)
                stateFlow.collect(seriesStateCollector)
            }
            5 -> {
                val stateFlow = viewModel.getViewModel().messages
                val seriesStateCollector = SeriesStateCollector(viewModel, 2)
                stateFlow.collect(seriesStateCollector)
            }
            6 -> {
                val mutableStateFlow = viewModel.getViewModel().commands
                val seriesStateCollector2 = SeriesStateCollector(viewModel, 3)
                mutableStateFlow.collect(seriesStateCollector2)
            }
            7 -> {
                val flow = viewModel.getViewModel().state
                val stateSyncLambda2 = SeriesStateCollector(viewModel, 4)
                flow.collect(stateSyncLambda2)
            }
            8 -> {
                val mutableStateFlow = viewModel.getViewModel().notices
                val seriesStateCollector2 = SeriesStateCollector(viewModel, 5)
                mutableStateFlow.collect(seriesStateCollector2)
            }
            9 -> {
                val flow = viewModel.getViewModel().selection
                val stateSyncLambda2 = SeriesStateCollector(viewModel, 6)
                flow.collect(stateSyncLambda2)
            }
            10 -> {
                val flow = viewModel.getViewModel().status
                val stateSyncLambda2 = SessionCoroutine(viewModel)
                // Unlike its neighbours, status drops handling of a value once a newer one
                // arrives.
                flow.collectLatest(stateSyncLambda2)
            }
            11 -> {
                val flow = viewModel.getViewModel().content
                val stateSyncLambda2 = SeriesStateCollector(viewModel, 7)
                flow.collect(stateSyncLambda2)
            }
            12 -> {
                val flow = viewModel.getViewModel().items
                val stateSyncLambda2 = SeriesStateCollector(viewModel, 8)
                flow.collect(stateSyncLambda2)
            }
            else -> {
                val lifecycleOwner = viewModel.getViewLifecycleOwner()
                val stateSyncLambda4 = StateSyncLambda(viewModel, 2)
                lifecycleOwner.repeatOnLifecycle(Lifecycle.State.DESTROYED, stateSyncLambda4)
            }
        }
    }
}
