package app.live

/** Rebuilds the live UI state from the saved state handle. */
class SavedStateRestorer(
    private val viewModel: LiveViewModel,
    private val focusArea: FilterOptions,
    private val keepFocus: Boolean
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        val state = p1 as LiveUiState
        val savedState = viewModel.savedStateHandle
        // Only the listed fields change, and all others keep their current values. The casts allow
        // null, so a null result clears a field. A value of another type throws
        // ClassCastException. Focus area and restore flag come from the constructor, not the saved
        // state.
        return state.copy(
            selectedCategoryId = savedState.a("live.selectedCategoryId") as String?,
            lastFocusedCategoryId = savedState.a("live.lastFocusedCategoryId") as String?,
            lastFocusedCategoryPosition = savedState.a("live.lastFocusedCategoryPosition") as Int?,
            lastFocusedChannelId = savedState.a("live.lastFocusedChannelId") as String?,
            lastFocusedChannelPosition = savedState.a("live.lastFocusedChannelPosition") as Int?,
            lastFocusedChannelCategoryId = savedState.a("live.lastFocusedChannelCategoryId") as String?,
            lastPlayedChannelId = savedState.a("live.lastPlayedChannelId") as String?,
            lastPlayedChannelName = savedState.a("live.lastPlayedChannelName") as String?,
            lastPlayedChannelLogo = savedState.a("live.lastPlayedChannelLogo") as String?,
            lastPlayedEpgChannelId = savedState.a("live.lastPlayedEpgChannelId") as String?,
            lastFocusArea = focusArea,
            restoreFromFullscreenPending = keepFocus
        )
    }
}
