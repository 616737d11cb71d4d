/*
 * Pages through a catalog discovery query for one row and publishes Loading, Loaded or Error
 * states through a StateFlow. load resets the page counter and item list, cancels any next-page
 * fetch in flight, then fetches page 1. loadNextPage appends later pages to the same list. Each
 * emission carries a copy of the accumulated list, and canLoadMore turns false as soon as a page
 * comes back empty. fetchPage maps a row key to its DiscoveryQuery and passes it to the
 * repository.
 */
package mg

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.content.DebridRows
import app.result.Error
import app.result.ResultSuccess
import app.sources.VodRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DiscoveryViewModel(
    private val catalogRepo: VodRepository
) : ViewModel() {
    private val contentState = MutableStateFlow<ContentState>(LoadingState)

    val contentFlow: StateFlow<ContentState> = contentState.asStateFlow()

    private var currentQuery = ""
    private var currentPage = 1
    private val accumulatedItems = mutableListOf<Any?>()
    private var isLoadingNext = false
    private var nextPageJob: Job? = null

    /**
     * Two fixed trending rows plus one row per DebridRows entry, each with a fixed release-date
     * floor. With map plus, a DebridRows id equal to a trending key replaces that trending entry.
     */
    private val queries = mapOf<String, DiscoveryQuery>(
        "trending_movies" to DiscoveryQuery("movie", sortBy = "popularity.desc"),
        "trending_series" to DiscoveryQuery("series", sortBy = "popularity.desc")
    ) + DebridRows.rows.associate { row ->
        row.id to DiscoveryQuery(
            type = row.type,
            originalLanguage = row.originalLanguage,
            watchProviders = row.watchProviders,
            watchRegion = row.watchRegion,
            releaseDateGte = "2024-01-01"
        )
    }

    /** Starts the grid of row [key] on its first page; a failed first page shows an error. */
    fun load(key: String) {
        // Cancelling stops a late page of the previous row from being appended to the new row's
        // list.
        nextPageJob?.cancel()
        // A cancelled job never reaches its own reset of this flag, so without this line paging
        // would stay blocked.
        isLoadingNext = false
        currentQuery = key
        currentPage = 1
        accumulatedItems.clear()
        contentState.value = LoadingState
        viewModelScope.launch {
            when (val result = fetchPage(this@DiscoveryViewModel, key, 1)) {
                is ResultSuccess -> {
                    accumulatedItems.addAll(result.value)
                    // toList keeps later addAll calls from changing a list already emitted; an
                    // empty first page sets canLoadMore to false.
                    contentState.value = ContentLoaded(accumulatedItems.toList(), result.value.isNotEmpty())
                }
                is Error -> contentState.value = ErrorState(result.exception.message ?: "Could not load this row.")
            }
        }
    }

    fun loadNextPage() {
        // While loading or after an error the cast gives null, and null != false is true, so
        // paging is allowed. Only a ContentLoaded with canLoadMore false blocks it.
        val canLoadMore = (contentState.value as? ContentLoaded)?.canLoadMore != false
        // Repeated calls, such as several scroll events, are dropped while a page is in flight.
        if (!canLoadMore || isLoadingNext) return
        // Incremented before the fetch, so the first call asks for page 2. It steps back if the
        // fetch fails.
        currentPage++
        isLoadingNext = true
        nextPageJob = viewModelScope.launch {
            val result = fetchPage(this@DiscoveryViewModel, currentQuery, currentPage)
            if (result is ResultSuccess) {
                accumulatedItems.addAll(result.value)
                // If page 3 returns no items, the list stays as it was, canLoadMore becomes false,
                // and later calls stop at the guard above.
                contentState.value = ContentLoaded(accumulatedItems.toList(), result.value.isNotEmpty())
            } else {
                // A failure leaves the emitted state unchanged, so the next call asks for the same
                // page again.
                currentPage--
            }
            isLoadingNext = false
        }
    }

    /**
     * fetchPage takes the view model explicitly to reach its private queries and repository; rows
     * without a sort fall back to popularity.desc.
     */
    companion object {
        // An unknown key yields an empty page
        suspend fun fetchPage(viewModel: DiscoveryViewModel, key: String, page: Int) =
            viewModel.queries[key]?.let { query ->
                viewModel.catalogRepo.discover(
                    query.type,
                    page,
                    query.sortBy ?: "popularity.desc",
                    originalLanguage = query.originalLanguage,
                    watchProviders = query.watchProviders,
                    watchRegion = query.watchRegion,
                    releaseDateGte = query.releaseDateGte
                )
            } ?: ResultSuccess(emptyList())
    }
}
