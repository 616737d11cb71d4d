package app.content

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.settings2.AddonRepository
import app.sources.VodRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class DebridCatalogViewModel(
    private val catalogRepo: VodRepository,
    @Suppress("UNUSED_PARAMETER") debridPrefs: AddonRepository,
) : ViewModel() {

    private val mutableState = MutableStateFlow<UiState>(LoadingState)
    val state: StateFlow<UiState> = mutableState.asStateFlow()

    private var refreshJob: Job? = null
    private val itemsFlow = MutableStateFlow<List<ContentItem>>(emptyList())
    private var items: List<ContentItem> = emptyList()
    private var requestId: Long = 0

    fun refresh(force: Boolean = false) {
        // A non-forced call is ignored while a load is running; force cancels the running load and
        // starts a new one.
        if (!force && refreshJob?.isActive == true) return
        refreshJob?.cancel()
        val hadItems = items.isNotEmpty()
        // Snapshot of the shown items, so they stay visible while refreshing and after a timeout
        // or empty result.
        val previous = items
        // Captured before launch; the result is applied only if requestId still matches.
        val currentRequest = requestId
        mutableState.value = when {
            hadItems -> ContentState(items = previous, loadState = LoadState.Refreshing)
            else -> LoadingState
        }

        refreshJob = viewModelScope.launch {
            val params = RowLoadParams(
                type = "movie",
                originalLanguage = null,
                watchProviders = null,
                watchRegion = "US",
            )
            // Null here means the timeout expired, which is different from an empty catalog.
            val result = withTimeoutOrNull(Timeouts.CATALOG_LOAD_MS) {
                catalogRepo.getCatalog(params)
            }
            applyCatalogResult(result, previous, hadItems, currentRequest)
        }
    }

    private val rowsById = LinkedHashMap<String, Any>()
    private val rowsByType = LinkedHashMap<String, Any>()

    // A null result means the load timed out; results of an outdated request are dropped.
    private fun applyCatalogResult(
        result: CatalogLoadResult?,
        previous: List<ContentItem>,
        hadItems: Boolean,
        request: Long,
    ) {
        if (result == null) {
            if (request == requestId) {
                mutableState.value = if (hadItems) {
                    ContentState(items = previous, loadState = LoadState.Failed)
                } else {
                    ErrorState("Timed out loading Debrid catalog. Check your connection and try again.")
                }
            }
            return
        }

        if (result.items.isNotEmpty()) {
            if (request == requestId) {
                items = result.items
                // Bumped only on an accepted result, so any other in-flight result still carrying
                // the old id is dropped.
                requestId += 1
                mutableState.value = ContentState(items = result.items, loadState = LoadState.Idle)
            }
        } else if (hadItems) {
            if (request == requestId) {
                mutableState.value = ContentState(items = previous, loadState = LoadState.Failed)
            }
        } else if (request == requestId) {
            mutableState.value = ErrorState(
                when {
                    result.errors.isEmpty() -> "No content available"
                    // Errors with a null message never match this check.
                    result.errors.any { it.message?.contains("tmdb api key", ignoreCase = true) == true } ->
                        "TMDB API key missing. Set TMDB_API_KEY in local.properties."
                    else -> "Unable to load catalog. Check your connection and try again."
                }
            )
        }
    }
}
