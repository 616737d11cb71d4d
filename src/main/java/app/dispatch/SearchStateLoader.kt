/*
 * Runs one of two long-lived collections inside a coroutine, chosen by index, and each feeds a
 * SearchCollector with the same index.
 */
package app.dispatch

import androidx.room.coroutines.createFlow

import app.flow2.SearchHistoryQuery

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged

class SearchStateLoader(
    private val source: SearchViewModel,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (index) {
            0 -> {
                val viewModel = source
                // Room's createFlow runs SearchHistoryQuery and runs it again, emitting the new
                // rows, whenever the search_history table changes.
                val rawFlow = createFlow(
                    viewModel.searchHistoryDao.database,
                    false,
                    arrayOf("search_history"),
                    SearchHistoryQuery(23),
                )
                rawFlow.collect(SearchCollector(viewModel, 0))
            }
            else -> {
                val viewModel = source
                val queryFlow = viewModel.searchQuery
                // The 300 ms debounce drops keystrokes typed faster than that, and
                // distinctUntilChanged skips a settled query equal to the one before it.
                queryFlow
                    .debounce(300L)
                    .distinctUntilChanged()
                    .collect(SearchCollector(viewModel, 1))
            }
        }
    }
}
