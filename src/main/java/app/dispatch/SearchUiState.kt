/*
 * Immutable state of the search screen in which every field defaults to empty, false or null;
 * SearchCollector changes it only through copy, so the fields it does not name keep their values.
 */
package app.dispatch

data class SearchUiState(
    val query: String = "",
    val liveResults: List<app.db.iptv.search.LiveSearchResult> = emptyList(),
    val vodResults: List<app.db.iptv.search.VodSearchResult> = emptyList(),
    val seriesResults: List<app.db.iptv.search.SeriesSearchResult> = emptyList(),
    val epgResults: List<app.db.iptv.search.EpgSearchResult> = emptyList(),
    val isSearching: Boolean = false,
    val recentSearches: List<String> = emptyList(),
    val error: String? = null,
)
