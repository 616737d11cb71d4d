/*
 * Runs one global search as four concurrent database lookups. The channel, guide, series and movie
 * searches are each a SearchCoroutine with its own kind number. Once every lookup has returned,
 * their lists go into the view model's screen state in a single copy. That copy also ends the
 * searching flag and sets or clears the no-results message.
 */
package app.dispatch

import app.db.iptv.search.EpgSearchResult
import app.db.iptv.search.LiveSearchResult
import app.db.iptv.search.SeriesSearchResult
import app.db.iptv.search.VodSearchResult
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * The unscoped search of [query]: channels, guide programmes, series and movies at once
 * ([SearchCoroutine] 1 to 4), then every list into the screen state.
 */
@Suppress("UNCHECKED_CAST")
class GlobalSearchCoroutine(
    private val viewModel: SearchViewModel,
    private val query: String,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // All four start before any await, so the lookups run concurrently; a failure in one
        // propagates through its await.
        val live = scope.async { SearchCoroutine(viewModel, query, null, 1).invokeSuspend(Result.success(Unit)) }
        val epg = scope.async { SearchCoroutine(viewModel, query, null, 2).invokeSuspend(Result.success(Unit)) }
        val series = scope.async { SearchCoroutine(viewModel, query, null, 3).invokeSuspend(Result.success(Unit)) }
        val vod = scope.async { SearchCoroutine(viewModel, query, null, 4).invokeSuspend(Result.success(Unit)) }
        val liveResults = live.await() as List<LiveSearchResult>
        val epgResults = epg.await() as List<EpgSearchResult>
        val seriesResults = series.await() as List<SeriesSearchResult>
        val vodResults = vod.await() as List<VodSearchResult>
        // The message appears only when all four lists are empty, for example sizes 0, 0, 0 and 0
        // give found 0.
        val found = liveResults.size + epgResults.size + seriesResults.size + vodResults.size
        viewModel.mutableState.value = viewModel.mutableState.value.copy(
            liveResults = liveResults,
            vodResults = vodResults,
            seriesResults = seriesResults,
            epgResults = epgResults,
            isSearching = false,
            error = if (found == 0) "No results found for '$query'." else null,
        )
    }
}
