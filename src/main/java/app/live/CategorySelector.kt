/*
 * Makes one category the live selection, saves it to preferences and marks channels as loading. It
 * then counts that category's live streams on the IO dispatcher and stores the count in the UI
 * state.
 */
package app.live

import channels.countByCategory
import kotlinx.coroutines.withContext

/**
 * Handles the selection of a channel category and refreshes its channel count.
 */
class CategorySelector(
    private val mode: LiveViewModel,
    private val label: String
) {
    suspend fun selectCategory() {
        val uiState = mode.mutableUiState
        mode.preferences.save(label, "live.selectedCategoryId")
        uiState.value = (uiState.value as LiveUiState).copy(
            selectedCategoryId = label,
            isLoadingChannels = true,
            error = null
        )
        mode.selectedCategory.value = label
        val epgTotal = withContext(mode.ioDispatcher) {
            mode.repository.countByCategory(label, "live")
        }
        // The state is read again after the count so that changes made while it ran are kept. A
        // null count leaves the map unchanged.
        val synced = uiState.value as LiveUiState
        val syncEpg = epgTotal?.let {
            synced.categoryChannelCounts + Pair(label, it)
        }
            ?: synced.categoryChannelCounts
        uiState.value = synced.copy(
            categoryChannelCounts = syncEpg
        )
    }
}
