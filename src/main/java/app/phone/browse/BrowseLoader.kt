/*
 * Starts, by kind, the fragment's collection of either the section's UI state or its paging data,
 * using the watchlist view model for series sections and the browse view model otherwise. Kind 1
 * and kinds above 2 wrap the collection in repeatOnLifecycle(STARTED), which restarts it each time
 * the view reaches STARTED and cancels it below that state; kinds 0 and 2 collect once in the
 * caller's coroutine.
 */
package app.phone.browse

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

suspend fun BrowseLoader(kind: Int, fragment: PhoneBrowseFragment) {
    when (kind) {
        0 -> {
            if (fragment.isSeriesSection()) fragment.getWatchlistViewModel().uiState.collect(BrowseCollector(fragment, 0))
            else fragment.getBrowseViewModel().uiState.collect(BrowseCollector(fragment, 1))
        }

        1 -> fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            if (fragment.isSeriesSection()) fragment.getWatchlistViewModel().uiState.collect(BrowseCollector(fragment, 0))
            else fragment.getBrowseViewModel().uiState.collect(BrowseCollector(fragment, 1))
        }

        2 -> {
            // Paging data passes through BuildGroupsContinuation, tagged 0 for series and 1
            // otherwise, before reaching the adapter through collector kind 2.
            if (fragment.isSeriesSection()) BuildGroupsContinuation(fragment.getWatchlistViewModel().pages, fragment, 0).collect(BrowseCollector(fragment, 2))
            else BuildGroupsContinuation(fragment.getBrowseViewModel().pages, fragment, 1).collect(BrowseCollector(fragment, 2))
        }

        else -> fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            if (fragment.isSeriesSection()) BuildGroupsContinuation(fragment.getWatchlistViewModel().pages, fragment, 0).collect(BrowseCollector(fragment, 2))
            else BuildGroupsContinuation(fragment.getBrowseViewModel().pages, fragment, 1).collect(BrowseCollector(fragment, 2))
        }
    }
}
