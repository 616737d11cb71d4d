/*
 * Loads the live category list into the view model's UI state and decides which category stays
 * selected. The categories are read on the IO dispatcher; an empty result ends the load with an
 * error message. Otherwise the rows are stored with the per-category counts cleared, and a
 * non-null choice is saved and handed to a CategorySelector launched in viewModelScope.
 */
package app.live

import androidx.lifecycle.viewModelScope
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Handles the loading of available channel categories from the repository.
 * Encapsulates all side effects and state transitions during category load.
 */
class CategoryLoader(
    val viewModel: LiveViewModel
) {
    suspend fun loadCategories() {
        val uiState = viewModel.mutableUiState
        uiState.value = (uiState.value as LiveUiState).copy(
            isLoadingCategories = true,
            error = null
        )
        val rows = withContext(viewModel.ioDispatcher) {
            viewModel.liveCategories()
        }
        if (rows.isEmpty()) {
            uiState.value = (uiState.value as LiveUiState).copy(
                isLoadingCategories = false,
                error = "No categories found. Please login and sync."
            )
            return
        }
        val existing = (viewModel.uiState.value as LiveUiState).selectedCategoryId
        // Example: if the saved id is 7 and the rows hold 3 and 5, then 7 is not found and the
        // first row's id 3 is chosen; a null saved id gives the same result.
        val valid = existing?.let { inList -> rows.any { row -> row.category_id == inList } } ?: false
        val preferred = if (valid) existing else (rows.firstOrNull() as? XtreamCategory)?.category_id
        if (preferred != null) {
            viewModel.preferences.save(preferred, "live.selectedCategoryId")
        }
        uiState.value = (uiState.value as LiveUiState).copy(
            categories = rows,
            selectedCategoryId = preferred,
            categoryChannelCounts = emptyMap(),
            isLoadingCategories = false
        )
        if (preferred != null) {
            viewModel.viewModelScope.launch(viewModel.defaultDispatcher) {
                CategorySelector(viewModel, preferred).selectCategory()
            }
        }
    }
}
