/*
 * Receives flow emissions for the phone browse screen, either copying a section's UI state into
 * the fragment or handing paging data to the grid adapter, as chosen by kind.
 */
package app.phone.browse

import androidx.paging.PagingData
import app.series.SeriesUiState
import kotlinx.coroutines.flow.FlowCollector

/** Mirrors the view models' category state into the fragment and submits paging data to the grid. */
class BrowseCollector(private val fragment: PhoneBrowseFragment, private val kind: Int) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(p1: Any?) {
        when (kind) {
            0 -> {
                val s = p1 as SeriesUiState
                fragment.categories = s.categories
                fragment.categoryCounts = s.categoryCounts
                fragment.selectedCategoryId = s.selectedCategoryId
                // All three fields are assigned before bindCategoryChips runs, so the chips are
                // built from one consistent state.
                fragment.bindCategoryChips()
            }
            // Same copy as kind 0, for the non-series BrowseUiState.
            1 -> {
                val s = p1 as BrowseUiState
                fragment.categories = s.categories
                fragment.categoryCounts = s.categoryCounts
                fragment.selectedCategoryId = s.selectedCategoryId
                fragment.bindCategoryChips()
            }
            else -> fragment.adapter.submitData(p1 as PagingData<PhoneBrowseItem>)
        }
        return kotlin.Unit
    }
}
