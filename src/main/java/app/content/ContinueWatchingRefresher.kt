/*
 * Rebuilds the continue-watching row from the repository and splices it into the current content
 * state. The row is replaced in place, inserted at the top, or removed when it comes back empty.
 * Any exception is logged and leaves the state as it was.
 */
package app.content

import android.util.Log

internal object ContinueWatchingRefresher {
    suspend fun refresh(viewModel: DebridCatalogViewModel) {
        val stateFlow = viewModel.mutableState
        try {
            val cwItems = viewModel.catalogRepo.getContinueWatching()
            val newRow =
                DebridRow(
                    id = "continue_watching",
                    title = "Continue Watching",
                    items = cwItems.map { it.toDebridContentItem() },
                    showTitle = false,
                )

            // Only a loaded ContentState is patched, and any other state discards the fetched row.
            val currentState = stateFlow.value as? ContentState ?: return
            val rows = currentState.rows.toMutableList()
            val existingIndex = rows.indexOfFirst { it.id == "continue_watching" }

            if (newRow.items.isNotEmpty()) {
                if (existingIndex >= 0) {
                    rows[existingIndex] = newRow
                } else {
                    // A new row goes first, so rows [A, B] become [continue_watching, A, B].
                    rows.add(0, newRow)
                }
            } else if (existingIndex >= 0) {
                // An empty fetch drops a stale row instead of showing an empty one.
                rows.removeAt(existingIndex)
            }

            viewModel.items = rows
            viewModel.requestId++
            stateFlow.value = ContentState(rows, LoadState.Idle)
        } catch (e: Exception) {
            Log.w("DebridViewModel", "Continue Watching refresh failed: ${e.message}")
        }
    }
}
