/*
 * Collects the movies tab view model's uiState in one of four modes chosen by switchLevel. Modes 1
 * and 3 wrap modes 0 and 2 in repeatOnLifecycle on the view lifecycle, so collection restarts
 * whenever the view reaches STARTED and is cancelled when it falls below.
 */
package app.movie.detail

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/** The movies tab's observers of its view model: 0 the list state, 2 the movies; 1 and 3 run them while started. */
class SearchStateObserver(private val fragment: VodBrowseFragment, private val switchLevel: Int) {
    suspend fun observe() {
        when (switchLevel) {
            0 -> {
                val apply = MovieDetailLookup(fragment, 2)
                fragment.viewModel.uiState.collect { apply(it) }
            }

            1 -> {
                fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    SearchStateObserver(fragment, 0).observe()
                }
            }

            2 -> {
                // distinctUntilChanged skips uiState updates whose movies are equal to the last
                // ones, and collectLatest cancels a still-running showMovies when a newer list
                // arrives.
                fragment.viewModel.uiState.map { it.movies }.distinctUntilChanged()
                    .collectLatest { fragment.showMovies(it) }
            }

            else -> {
                fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    SearchStateObserver(fragment, 2).observe()
                }
            }
        }
    }
}
