/*
 * Builds suspend blocks that LiveFragment can launch to collect three flows: its main view model
 * state, and the stremio view model's state and status. Each block sends values to a
 * HomeStateCollector built with the fragment and the index 0, 1 or 2, which differs by source.
 * Collection is cancelled whenever the view drops below STARTED.
 */
package app.ui2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

// Each block re-collects its flow whenever the fragment's view reaches STARTED.

internal fun LiveFragment.collectViewModelState(): suspend CoroutineScope.() -> Unit = {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        viewModel.state.collect(HomeStateCollector(this@collectViewModelState, 0))
    }
}

internal fun LiveFragment.collectStremioState(): suspend CoroutineScope.() -> Unit = {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        stremioViewModel.state.collect(HomeStateCollector(this@collectStremioState, 1))
    }
}

internal fun LiveFragment.collectStremioStatus(): suspend CoroutineScope.() -> Unit = {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        stremioViewModel.status.collect(HomeStateCollector(this@collectStremioStatus, 2))
    }
}
