package app.movie.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.dispatch.StateCollector
import app.series.worker.SearchUpdateLambda
import kotlinx.coroutines.flow.collectLatest

class SearchStateObserver(private val fragment: VodBrowseFragment, private val switchLevel: Int) {
    suspend fun observe() {
        // Levels 1 and 3 wrap levels 0 and 2 so collection stops below STARTED and restarts on
        // return.
        when (switchLevel) {
            0 -> {
                fragment.viewModel.uiState.collect(StateCollector(fragment, 8))
            }

            1 -> {
                fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    SearchStateObserver(fragment, 0).observe()
                }
            }

            2 -> {
                // collectLatest cancels handling of an update when a newer one arrives.
                fragment.viewModel.updates.collectLatest(SearchUpdateLambda(fragment, null, 21))
            }

            else -> {
                fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    SearchStateObserver(fragment, 2).observe()
                }
            }
        }
    }
}
