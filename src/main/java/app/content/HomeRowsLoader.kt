/*
 * Turns one home-row result into a DebridRow ending in a "See All" entry. When no result is
 * supplied, it fetches page 1 through discover. A non-empty success that has params also records
 * those params and page 1 in the view model's maps under the row id. An error result becomes a
 * SectionError entry instead of a row.
 */
package app.content

import app.result.Error
import app.result.Result as ApiResult
import app.result.ResultSuccess
import app.sources.VodItem

internal object HomeRowsLoader {
    /**
     * Adds the row [id] built from [result] to [rows], or records its error in [sections].
     * Without a [result] the row is fetched from [params]; with neither, nothing happens.
     */
    suspend fun buildSection(
        viewModel: DebridCatalogViewModel,
        rows: MutableList<DebridRow>,
        sections: MutableList<SectionError>,
        id: String,
        title: String,
        params: RowLoadParams?,
        result: ApiResult<*>?,
    ) {
        val loaded =
            result ?: run {
                // This return leaves buildSection itself, not just the run block, so nothing is
                // added.
                if (params == null) return
                viewModel.catalogRepo.discover(
                    params.type,
                    1,
                    originalLanguage = params.originalLanguage,
                    watchProviders = params.watchProviders,
                    watchRegion = params.watchRegion,
                    sortBy = params.sortBy,
                    releaseDateGte = params.releaseDateGte,
                )
            }
        if (loaded is ResultSuccess) {
            @Suppress("UNCHECKED_CAST")
            val items = loaded.value as List<VodItem>
            // An empty success adds neither a row nor an error, so the section simply disappears.
            if (items.isNotEmpty()) {
                if (params != null) {
                    viewModel.rowsById[id] = params
                    viewModel.rowsByType[id] = 1
                }
                val contentItems = items.map { it.toDebridContentItem() }.toMutableList()
                // The sentinel id carries the row id, so row "action" ends with "SEE_ALL_action".
                contentItems.add(
                    DebridContentItem(
                        "SEE_ALL_$id",
                        "See All",
                        null,
                        null,
                        "see_all",
                        null,
                        null,
                    ),
                )
                rows.add(DebridRow(id = id, title = title, items = contentItems, showTitle = true))
            }
        }
        if (loaded is Error) {
            // The stored message may be null when the exception has none.
            sections.add(SectionError(id, loaded.exception.message))
        }
    }
}
