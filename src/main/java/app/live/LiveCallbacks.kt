package app.live

/** Callbacks of the live screen that its channel selector hands on. */
class LiveCallbacks(
    val onChannelsLoaded: () -> Unit,
    val onPageChanged: () -> Unit,
    val onEpgUpdated: () -> Unit,
    val onSelectionChanged: (Int) -> Unit,
    val isLiveGuard: () -> Boolean,
    val onCategoryChanged: (String) -> Unit,
)
