/*
 * Reduces a LiveUiState into a copy that holds the focused category id and position and a settled
 * lastFocusArea. The input state is never mutated.
 */
package app.live

/** Records the last focused category and settles the focus area. */
class FocusAreaUpdate(
    private val categoryId: String,
    private val position: Int,
    private val viewModel: LiveViewModel
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        val state = p1 as LiveUiState
        val isFullscreenRestore = state.restoreFromFullscreenPending
        // CHANNELS is kept only when a fullscreen restore is pending and CHANNELS was already the
        // last area. Every other case falls back to CATEGORIES and also writes that choice to the
        // saved-state handle.
        val effectiveFocusArea = if (isFullscreenRestore && state.lastFocusArea == FocusArea.CHANNELS) {
            FocusArea.CHANNELS
        } else {
            viewModel.savedStateHandle["live.lastFocusArea"] = "CATEGORIES"
            FocusArea.CATEGORIES
        }
        return state.copy(
            lastFocusedCategoryId = categoryId,
            lastFocusedCategoryPosition = position,
            lastFocusArea = effectiveFocusArea
        )
    }
}
