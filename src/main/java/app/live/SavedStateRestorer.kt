/*
 * Reduces a LiveUiState into a copy whose selection, focus and last-played-channel fields are read
 * back from the view model's SavedStateHandle under live.* keys. The focus area and the
 * pending-restore flag come from the constructor, not from saved state.
 */
package app.live

/** Rebuilds the live UI state from the saved state handle. */
class SavedStateRestorer(
    private val viewModel: LiveViewModel,
    private val focusArea: FocusArea,
    private val keepFocus: Boolean
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        val state = p1 as LiveUiState
        val savedState = viewModel.savedStateHandle
        // SavedStateHandle.get yields null for an absent key, so a missing entry clears the field
        // rather than keeping its current value. A stored value of another type makes the cast
        // throw.
        return state.copy(
            selectedCategoryId = savedState.get<Any?>("live.selectedCategoryId") as String?,
            lastFocusedCategoryId = savedState.get<Any?>("live.lastFocusedCategoryId") as String?,
            lastFocusedCategoryPosition = savedState.get<Any?>("live.lastFocusedCategoryPosition") as Int?,
            lastFocusedChannelId = savedState.get<Any?>("live.lastFocusedChannelId") as String?,
            lastFocusedChannelPosition = savedState.get<Any?>("live.lastFocusedChannelPosition") as Int?,
            lastFocusedChannelCategoryId = savedState.get<Any?>("live.lastFocusedChannelCategoryId") as String?,
            lastPlayedChannelId = savedState.get<Any?>("live.lastPlayedChannelId") as String?,
            lastPlayedChannelName = savedState.get<Any?>("live.lastPlayedChannelName") as String?,
            lastPlayedChannelLogo = savedState.get<Any?>("live.lastPlayedChannelLogo") as String?,
            lastPlayedEpgChannelId = savedState.get<Any?>("live.lastPlayedEpgChannelId") as String?,
            lastFocusArea = focusArea,
            restoreFromFullscreenPending = keepFocus
        )
    }
}
