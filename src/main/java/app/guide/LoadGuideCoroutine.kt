/*
 * Loads guide categories for a StreamLoader: kind 0 only returns them, and any other kind also
 * stores them in the owner's state and refreshes.
 */
package app.guide

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class LoadGuideCoroutine(
    private val owner: StreamLoader,
    private val kind: Int,
) {
    suspend fun run(): Any? = when (kind) {
        0 -> owner.loadCategories()
        else -> {
            // Show a loading state while we fetch.
            owner.state.update { it.copy(isLoading = true, error = null) }
            val lists = withContext(Dispatchers.IO) { owner.loadCategories() }
            // A selection missing from the new list falls back to "all"; if "news" was selected
            // and only "sports" and "kids" come back, it becomes "all".
            owner.state.update { s ->
                s.copy(
                    categories = lists,
                    // Reset the selected category if it no longer exists.
                    selectedCategoryId = s.selectedCategoryId.takeIf { id -> lists.any { it.id == id } } ?: "all",
                )
            }
            owner.refresh()
        }
    }
}
