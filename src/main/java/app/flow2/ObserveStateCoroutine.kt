package app.flow2

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.dispatch.StateCollector
import kotlinx.coroutines.CoroutineScope

/**
 * Kind 0 collects the view model state; any other kind runs kind 0 on the view lifecycle.
 */
class ObserveStateCoroutine(
    private val owner: MovieDetailFragment,
    private val kind: Int
) : suspend (CoroutineScope) -> Unit {

    /**
     * Kind 0 collects the state until the collecting coroutine is cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                val collector = StateCollector(owner, 1)
                owner.viewModel.state.collect(collector)
            }
            else -> {
                // Other kinds read the view lifecycle owner, so they may only run while the
                // fragment has a view.
                val lifecycleOwner = owner.viewLifecycleOwner
                // A new kind-0 collector is passed to repeatOnLifecycle on the view lifecycle.
                lifecycleOwner.repeatOnLifecycle(
                    Lifecycle.State.DESTROYED,
                    ObserveStateCoroutine(
                        owner,
                        0
                    )
                )
            }
        }
    }
}
