/*
 * Binds the view model's events and series flows to the view lifecycle: each repeat function runs
 * its collector while the view is at least STARTED and cancels it below that.
 */
package app.series

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest

internal suspend fun SeriesFragment.collectSharedFlow() {
    val events = viewModel.events
    events.collectLatest { message -> showMessage(message) }
    // Reached only if the events flow completes, since collectLatest suspends until the flow ends
    // or the coroutine is cancelled.
    throw IllegalStateException("SharedFlow never completes, this call should never return.")
}

internal suspend fun SeriesFragment.repeatCollectSharedFlow() {
    val owner = viewLifecycleOwner
    owner.repeatOnLifecycle(Lifecycle.State.STARTED) { collectSharedFlow() }
}

internal suspend fun SeriesFragment.collectSearchUpdates() {
    val seriesState = viewModel.seriesState
    seriesState.collectLatest { series -> showSeries(series) }
}

internal suspend fun SeriesFragment.repeatCollectSearchUpdates() {
    val owner = viewLifecycleOwner
    owner.repeatOnLifecycle(Lifecycle.State.STARTED) { collectSearchUpdates() }
}
