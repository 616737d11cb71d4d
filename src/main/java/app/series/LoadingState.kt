package app.series

/** Load state of the series detail screen, as its collector shows it. */
sealed class LoadingState {
    object Loading : LoadingState()
    object Empty : LoadingState()
    data class Error(val message: String) : LoadingState()
    object Success : LoadingState()
}
