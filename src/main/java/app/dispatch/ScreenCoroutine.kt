package app.dispatch

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine bodies of the search screen: kind 0 collects the view model's results into the screen,
 * kind 1 runs that collection bound to the screen's view lifecycle.
 */
class ScreenCoroutine(
    val screen: SearchFragment,
    completion: Any?,
    val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                val results = (screen.viewModelLazy.value as SearchViewModel).state
                // Kind 0 has no normal return path: the collection of a state flow never ends.
                results.collect(ResultsCollector(screen, 0))
            }
            else -> {
                // A fresh kind-0 collection runs while the screen's view is started.
                screen.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) { ScreenCoroutine(screen, null, 0).invoke(this) }
            }
        }
    }
}
