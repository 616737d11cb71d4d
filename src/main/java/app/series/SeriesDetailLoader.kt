/*
 * Loads series detail for a category in one of two ways: it either returns the repository's fetch
 * result directly, or runs a background load that drives the view model's shared _uiState. The
 * background load first flags the UI as loading, marks the category, then fetches on the IO
 * dispatcher unless the category is "favorites" or special. Success or error then clears the
 * loading flags.
 */
package app.series

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import result.Error
import result.ResultSuccess

private class SeriesDetailLoader(
    private val variant: Int, // 0: detail fetch, 1: background load
    private val viewModel: SeriesViewModel,
    private val category: String
) {
    // --- suspend Detail Load ---
    suspend operator fun invoke() = if (variant == 0) viewModel.repository.getSeriesRepository().fetchDetail(category) else loadSeries()

    // --- Background Series Load ---
    private suspend fun loadSeries() {
        try {

            viewModel._uiState.update {
                it.copy(
                    isSwitchingCategory = true,
                    isLoading = true,
                    error = null,
                    selectedCategoryId = category
                )
            }

            viewModel.categoryTracker.markCategory(category)

            // "favorites" and special categories skip the fetch and only clear the loading flags.
            if(category != "favorites" && !viewModel.isSpecialCategory(category)){
                val result = withContext(SeriesViewModel.ioDispatcher) {
                    viewModel.repository.getSeriesRepository().fetchDetail(category)
                }
                when (result) {
                    is ResultSuccess<*> -> {
                        viewModel._uiState.update {
                            it.copy(isSwitchingCategory = false, isLoading = false)
                        }
                        // Content loads in a separate coroutine on the view model's scope, so
                        // loadSeries returns without awaiting it.
                        viewModel.viewModelScope.launch { viewModel.loadSeriesCategoriesContent() }
                    }
                    is Error -> {
                        val errorMessage = result.error.message ?: "Failed to load series"
                        viewModel._uiState.update {
                            it.copy(
                                isSwitchingCategory = false,
                                isLoading = false,
                                error = errorMessage
                            )
                        }
                    }
                }
                // Runs after both success and error, so the list is refreshed even when the fetch
                // failed.
                viewModel.updateSeriesList(category)
            }
            else{ viewModel._uiState.update { it.copy(isSwitchingCategory = false, isLoading = false) }}
        } catch (e: CancellationException) {
            // Rethrown before the generic Exception handler so that cancellation is not turned
            // into an error message.
            throw e
        } catch (e: Exception) {
            val errorMessage = e.message ?: "Unknown error occurred"
            viewModel._uiState.update {
                it.copy(
                    isSwitchingCategory = false,
                    isLoading = false,
                    error = errorMessage
                )
            }
            viewModel.updateSeriesList(category)
        }
    }

}
