package app.content

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.settings2.AddonRepository
import app.sources.VodItem
import app.sources.VodRepository
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Holds the Debrid catalog screen state. refresh starts a load, and each result is checked against
 * the request counter before it may change what is shown.
 */
class DebridCatalogViewModel(
    internal val catalogRepo: VodRepository,
    @Suppress("UNUSED_PARAMETER") debridPrefs: AddonRepository,
) : ViewModel() {

    /**
     * Starts as the default instance, which refresh also restores whenever no items are held yet.
     */
    internal val mutableState = MutableStateFlow<UiState>(DefaultInstance.INSTANCE)
    val state: StateFlow<UiState> = mutableState.asStateFlow()

    private var refreshJob: Job? = null
    private val itemsFlow = MutableStateFlow<List<ContentItem>>(emptyList())
    /**
     * The last non-empty list that was applied. It is kept across refreshes so that a failed or
     * empty reload can fall back to it.
     */
    internal var items: List<ContentItem> = emptyList()
    /**
     * Raised by one only when a non-empty result is applied. A result whose request snapshot
     * differs from it is ignored.
     */
    internal var requestId: Long = 0
    /**
     * Snapshots taken by refresh. The internal applyCatalogResult reads them at call time, so a
     * later refresh replaces what an earlier load's result is checked against.
     */
    private var pendingPrevious: List<ContentItem> = emptyList()
    private var pendingHadItems: Boolean = false
    private var pendingRequest: Long = 0

    fun refresh(force: Boolean = false) {
        // Without force, a refresh that is still running is left alone. With force, it is
        // cancelled and a new one starts.
        if (!force && refreshJob?.isActive == true) return
        refreshJob?.cancel()
        // hadItems picks the interim state: with items, the old list stays visible marked
        // Refreshing; without items, the state resets to the default instance.
        val hadItems = items.isNotEmpty()
        val previous = items
        // Example: with requestId at 0 the snapshot is 0. A non-empty result applies and raises
        // requestId to 1, so any other result still carrying 0 is dropped.
        val currentRequest = requestId
        pendingPrevious = previous
        pendingHadItems = hadItems
        pendingRequest = currentRequest
        mutableState.value = when {
            hadItems -> ContentState(items = previous, loadState = LoadState.Refreshing)
            else -> DefaultInstance.INSTANCE
        }

        refreshJob = viewModelScope.launch {
            loadContentWithTimeout(emptyList(), force, 0L)
        }
    }

    /** The rows of one load (see [loadContentWithTimeout]), applied as the request [refresh] started. */
    internal fun applyCatalogResult(result: CatalogLoadResult, seriesCategories: List<XtreamCategory>, force: Boolean, maxAge: Long) =
        applyCatalogResult(result, pendingPrevious, pendingHadItems, pendingRequest)

    internal suspend fun loadContinueWatching(): List<VodItem> = catalogRepo.getContinueWatching()

    internal suspend fun loadMyLibrary(): List<VodItem> = catalogRepo.getLibrary()

    /**
     * The shared semaphore caps how many trending and discover requests run at once;
     * loadDynamicRow uses the same permits.
     */
    internal suspend fun loadTmdbTrending(permits: Semaphore) = permits.withPermit { catalogRepo.trending("movie") }

    internal suspend fun loadTmdbTrendingSeries(permits: Semaphore) = permits.withPermit { catalogRepo.trending("series") }

    /** The discover rows below the trending ones. */
    internal val homeRowSpecs get() = DebridRows.rows

    /**
     * The third member of each row triple holds the discover query. Only page 1 is requested.
     */
    internal suspend fun loadDynamicRow(permits: Semaphore, row: Triple<String, String, RowLoadParams>) = permits.withPermit {
        val params = row.third
        catalogRepo.discover(params.type, 1, params.sortBy, params.originalLanguage, params.watchProviders, params.watchRegion,
            params.releaseDateGte)
    }

    internal val rowsById = LinkedHashMap<String, Any>()
    internal val rowsByType = LinkedHashMap<String, Any>()

    // A null result means the load timed out; results of an outdated request are dropped.
    private fun applyCatalogResult(
        result: CatalogLoadResult?,
        previous: List<ContentItem>,
        hadItems: Boolean,
        request: Long,
    ) {
        // On timeout, the old items are kept marked Failed, or an error is shown if none were
        // held.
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

        // Only a non-empty result replaces items. An empty one falls back the same way a timeout
        // does.
        if (result.items.isNotEmpty()) {
            if (request == requestId) {
                items = result.items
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
                    // The match ignores case, and an error with a null message never matches.
                    result.errors.any { it.message?.contains("tmdb api key", ignoreCase = true) == true } ->
                        "TMDB API key missing. Set TMDB_API_KEY in local.properties."
                    else -> "Unable to load catalog. Check your connection and try again."
                }
            )
        }
    }
}
