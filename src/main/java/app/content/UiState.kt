package app.content

import app.result.Error
import app.result.ResultSuccess
import app.sources.VodItem
import app.sources.VodRepository

/** What the debrid catalog screen shows: loading, the catalog's items, or an error message. */
sealed class UiState

object LoadingState : UiState()

/** The catalog's items; [loadState] tells a settled list from one being refreshed or kept after a failure. */
data class ContentState(val items: List<ContentItem>, val loadState: LoadState) : UiState()

data class ErrorState(val message: String) : UiState()

enum class LoadState { Idle, Refreshing, Failed }

/** A title of the debrid catalog. */
typealias ContentItem = VodItem

/** One catalog load: its items and the errors of the parts that failed. */
data class CatalogLoadResult(val items: List<ContentItem>, val errors: List<Throwable>)

object Timeouts {
    const val CATALOG_LOAD_MS = 15_000L
}

/** The first discover page of [params]' row; a failed call gives no items and its error. */
suspend fun VodRepository.getCatalog(params: RowLoadParams): CatalogLoadResult =
    when (val result = discover(params.type, 1, params.sortBy, params.originalLanguage, params.watchProviders,
        params.watchRegion, params.releaseDateGte)) {
        is ResultSuccess -> CatalogLoadResult(result.value, emptyList())
        is Error -> CatalogLoadResult(emptyList(), listOf(result.exception))
    }
