package app.dispatch

import kotlinx.coroutines.flow.FlowCollector

/** Kind 0: each search state the view model emits is the screen's last results, shown through its filter. */
class ResultsCollector(private val screen: SearchFragment, private val kind: Int) : FlowCollector<SearchUiState> {
    override suspend fun emit(value: SearchUiState) {
        screen.lastResults = value
        screen.applyFilter(value)
    }
}
