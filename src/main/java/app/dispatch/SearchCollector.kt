/*
 * Applies values from two flows to the search view model's state. With index 0 the value is a list
 * of search history rows, which becomes the list of recent query strings; with any other index it
 * is the typed query, which is stored and then either starts a search or clears the results.
 */
package app.dispatch

import androidx.lifecycle.viewModelScope

import com.renvalor.debridxtreamiptv.data.local.entity.SearchHistoryEntity

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class SearchCollector(
    private val container: SearchViewModel,
    private val index: Int,
) : FlowCollector<Any?> {

    private var searchJob: Job? = null

    override suspend fun emit(value: Any?) {
        when (index) {
            0 -> {
                val histories = value as List<SearchHistoryEntity>
                val queryStrings = histories.map { it.query }
                val stateFlow = container.mutableState
                stateFlow.value = stateFlow.value.copy(recentSearches = queryStrings)
            }
            else -> {
                val query = value as String
                val vm = container
                val stateFlow = vm.mutableState
                stateFlow.value = stateFlow.value.copy(query = query)
                // Cancelling before launching means only the latest query's search keeps running:
                // typing ab and then abc cancels the ab job. A query shorter than 2 characters,
                // such as a, launches nothing and empties every result list.
                searchJob?.cancel()
                searchJob = null
                if (query.length >= 2) {
                    searchJob = vm.viewModelScope.launch(vm.dispatcher, block = SearchCoroutine(vm, query, null, 0))
                } else {
                    stateFlow.value = stateFlow.value.copy(
                        liveResults = emptyList(),
                        vodResults = emptyList(),
                        seriesResults = emptyList(),
                        epgResults = emptyList(),
                        isSearching = false,
                    )
                }
            }
        }
    }
}
