/*
 * Routes one selection event into the SourceSet according to kind. Kind 0 only stages
 * pendingFilterState, kinds 1 and 2 select a stream in the sources adapter (2 also calls
 * onSourceSelected), kind 3 sets the size cap, and any other kind toggles the language. Kinds 3
 * and above then re-run applyFilters(false).
 */
package app.movie.detail

import app.filter.SizeFilterOption
import app.filter.SourceFilterState
import repository.Stream

class SelectionCallback(
    private val viewModel: SourceSet,
    private val kind: Int,
) : (Any) -> Unit {
    override fun invoke(value: Any) {
        // Each branch casts value without a check, so a value whose type does not match kind
        // throws ClassCastException.
        when (kind) {
            0 -> viewModel.pendingFilterState = value as SourceFilterState
            1 -> {
                val stream = value as Stream
                viewModel.selectedSource = stream
                viewModel.sourcesAdapter().setSelectedStream(stream.item.stream_id, false)
            }
            2 -> {
                val stream = value as Stream
                viewModel.selectedSource = stream
                viewModel.sourcesAdapter().setSelectedStream(stream.item.stream_id, true)
                viewModel.onSourceSelected(stream)
            }
            3 -> {
                val option = value as SizeFilterOption
                viewModel.sizeOption = option
                viewModel.sizeFilterAdapter.setSelectedOption(option)
                // copy keeps every other field of filterState and replaces only maxSizeBytes with
                // the chosen option's limit.
                viewModel.filterState = viewModel.filterState.copy(
                    maxSizeBytes = option.maxSizeBytes,
                )
                viewModel.applyFilters(false)
            }
            else -> {
                // Selecting the active language again clears the filter.
                val language = value as String
                if (viewModel.selectedLanguage != language) viewModel.selectedLanguage = language else viewModel.selectedLanguage = null
                viewModel.languageFilterAdapter.setSelectedLanguage(viewModel.selectedLanguage)
                viewModel.applyFilters(false)
            }
        }
    }
}
