package app.flow2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

/**
 * Kind 0 collects the view model state into the detail's views; any other kind runs kind 0 while
 * the fragment's view is started.
 */
class ObserveStateCoroutine(
    private val owner: MovieDetailFragment,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> owner.viewModel.state.collect(DetailStateCollector(owner))
            // Other kinds read the view lifecycle owner, so they may only run while the fragment has a view.
            else -> owner.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED, ObserveStateCoroutine(owner, 0))
        }
    }
}
