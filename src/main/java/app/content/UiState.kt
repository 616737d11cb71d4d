package app.content

/** What the debrid home shows: loading ([DefaultInstance]), the rows of the catalog, or an error message. */
abstract class UiState

/** The catalog's rows; [loadState] tells a settled list from one being refreshed or kept after a failure. */
data class ContentState(val items: List<ContentItem>, val loadState: LoadState) : UiState() {
    val rows: List<DebridRow> get() = items
}

data class ErrorState(val message: String) : UiState()

enum class LoadState { Idle, Refreshing, Failed }

/** A row of the debrid catalog. */
typealias ContentItem = DebridRow

/** One catalog load: its rows and the sections that failed. */
data class CatalogLoadResult(val items: List<ContentItem>, val errors: List<SectionError>)

object Timeouts {
    const val CATALOG_LOAD_MS = 15_000L
}
