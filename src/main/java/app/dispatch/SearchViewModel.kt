/*
 * Holds the search screen's state and runs category-scoped searches. Every change to searchQuery
 * reaches two collectors started in init. Each collector checks its own scope flag at that moment
 * and, if the flag is set, searches the VOD or series store and replaces the state's result lists.
 * SearchStateLoader coroutines are launched alongside them. saveSearch and channelOf go to the
 * database directly through their own connections.
 */
package app.dispatch

import android.util.Log

import androidx.lifecycle.viewModelScope
import androidx.room.util.performSuspending

import app.db.iptv.DatabaseHolder
import app.viewmodel.BaseViewModel

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import app.db.iptv.search.EpgSearchResult
import app.db.iptv.search.LiveSearchResult
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import repository.XtreamRepository

 class SearchViewModel(
    val repository: XtreamRepository,
    val searchHistoryDao: DatabaseHolder,
) : BaseViewModel<SearchUiState>() {
    /**
     * The flag is read only when a new query arrives, so setting it does not re-run the current
     * query. If both flags are set, both searches run and whichever finishes last sets the state.
     */
    var seriesScoped = false
    var seriesCategoryId: String? = null
    var vodScoped = false
    var vodCategoryId: String? = null

    /**
     * As a StateFlow it drops a value equal to the current one, so setting the same text again
     * starts no search.
     */
    val searchQuery = MutableStateFlow("")

    /** Where the searches run. */
    val dispatcher: CoroutineDispatcher = Dispatchers.IO

    init {
        viewModelScope.launch {
            // collectLatest cancels a search still suspended for an earlier query once a newer
            // query arrives.
            searchQuery.collectLatest { query -> if (vodScoped) searchVod(query) }
        }
        viewModelScope.launch {
            searchQuery.collectLatest { query -> if (seriesScoped) searchSeries(query) }
        }
        // The history, and the unscoped search of each settled query.
        viewModelScope.launch(block = SearchStateLoader(this, 0))
        viewModelScope.launch(block = SearchStateLoader(this, 1))
    }

    /** Stores [query] in the search history at the current time; a repeated query moves to the top. */
    suspend fun saveSearch(query: String) {
        // Runs on a writable connection inside a transaction, so the insert is committed as one
        // step.
        performSuspending(searchHistoryDao.database, false, true) { connection ->
            connection.prepare("INSERT OR REPLACE INTO search_history (query, timestamp) VALUES (?, ?)").use { st ->
                st.bindText(1, query)
                // The wall-clock time in milliseconds is what orders the history.
                st.bindLong(2, System.currentTimeMillis())
                st.step()
            }
        }
    }

     suspend fun searchSeries(query: String) {
        // Scope the search to the selected series category.
        val results = repository.withoutLockedAdult("series", repository.seriesQueries.searchSeries(
            query, seriesCategoryId,
        )) { it.seriesId }
        Log.i(
            "SearchScope",
            "scoped search q='$query' categoryId=$seriesCategoryId -> ${results.size} series",
        )
        // The other result lists are cleared so that only the scoped kind shows. An empty result
        // becomes the no-results message rather than a blank screen.
        mutableState.value = mutableState.value.copy(
            liveResults = emptyList(),
            vodResults = emptyList(),
            seriesResults = results,
            epgResults = emptyList(),
            isSearching = false,
            error = if (results.isEmpty()) noResultsMessage(query) else null,
        )
    }

    suspend fun searchVod(query: String) {
        // Scope the search to the selected VOD category.
        @Suppress("UNCHECKED_CAST")
        val results = repository.withoutLockedAdult("vod", repository.vodStore.searchVod(query, vodCategoryId) as List<VodEntity>) { it.streamId }
        Log.i(
            "SearchScope",
            "scoped VOD search q='$query' categoryId=$vodCategoryId -> ${results.size} movies",
        )
        mutableState.value = mutableState.value.copy(
            liveResults = emptyList(),
            vodResults = results,
            seriesResults = emptyList(),
            epgResults = emptyList(),
            isSearching = false,
            error = if (results.isEmpty()) noResultsMessage(query) else null,
        )
    }

    /** The channel a guide programme is on: the one its programmes are stored under (its guide id, else its stream id). */
    suspend fun channelOf(programme: EpgSearchResult): LiveSearchResult? =
        performSuspending(repository.databaseHolder.database, true, false) { connection ->
            connection.prepare(
                "SELECT streamId, name, streamIcon, epgChannelId, categoryId FROM channels WHERE epgChannelId = ? OR streamId = ? LIMIT 1",
            ).use { st ->
                st.bindText(1, programme.channelId)
                st.bindText(2, programme.channelId)
                // When no channel row matches, step returns false and the whole lookup yields
                // null.
                if (!st.step()) return@use null
                // Maps SQL NULL columns to Kotlin null instead of reading them as text.
                fun text(column: Int) = if (st.isNull(column)) null else st.getText(column)
                // Columns are passed in the order name (1), streamId (0), then 2, 3 and 4, with
                // the type fixed to "live". Every other argument is null.
                XtreamStream(null, text(1), "live", text(0), text(2), text(3), null, text(4), null, null, null, null, null, null)
            }
        }

    private fun noResultsMessage(query: String): String {
        return "No results found for '$query'. Please ensure content is loaded by browsing categories."
    }

    override fun createInitialState(): SearchUiState = SearchUiState(
        "",
        emptyList(),
        emptyList(),
        emptyList(),
        emptyList(),
        false,
        emptyList(),
        null,
    )

    /**
     * Keeps any results already shown. It stops the searching flag and uses a fixed message when
     * the exception has none.
     */
    override fun onError(exception: Throwable) {
        mutableState.value = mutableState.value.copy(
            isSearching = false,
            error = exception.message ?: "Unknown error occurred",
        )
    }

}
