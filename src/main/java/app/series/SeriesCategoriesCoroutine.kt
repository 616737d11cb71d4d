/*
 * Loads the series category list on the IO dispatcher, puts two built-in entries in front, drops
 * excluded categories, and writes the list and a selection to the shared mutable state. Once that
 * state is set, it selects the chosen category. It then starts a separate coroutine that loads
 * per-series season and episode counts and stores them in the same state.
 */
package app.series

import androidx.lifecycle.viewModelScope
import androidx.room.util.performSuspending
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Maps each row's seriesId to a (seasons, episodes) pair, and a repeated seriesId keeps its last
 * row. A failing query gives an empty map, but cancellation is rethrown so the calling coroutine
 * still stops.
 */
private suspend fun SeriesViewModel.loadEpisodeCounts(): Map<String, Pair<Int, Int>> {
    return try {
        // Read-only query, not wrapped in a transaction
        val episodeCountsList = performSuspending(seriesQueries.database, true, false, episodeCountsBlock)
        episodeCountsList.associate { c ->
            c.seriesId to (c.seasonCount.toInt() to c.episodeCount.toInt())
        }
    } catch (e: CancellationException) {
        throw e
    } catch (_: Exception) {
        emptyMap()
    }
}

private suspend fun SeriesViewModel.loadVodStreamsList(): List<XtreamCategory> {
    return loadSeriesCategoryList()
}

internal suspend fun SeriesViewModel.loadSeriesCategories() {
    mutableState.update { it.copy(isLoadingSeries = true, categoryStatus = null) }

    val vodCategories = withContext(ioDispatcher) { loadVodStreamsList() }
    val builtInCategories = listOf(
        XtreamCategory("__all_series__", "All Series", null),
        XtreamCategory("__recently_added__", "Recently Added", null)
    )

    // Filter excluded categories from actual categories
    val filteredCategories = vodCategories.filter { !isExcludedCategory(it.category_id) }
    val allCategories = builtInCategories + filteredCategories
    val currentSelected = mutableState.value.selectedCategoryId
    // Keeps the current selection only if the new list still has it. Otherwise it falls back to
    // the first entry, which is "__all_series__" because the built-ins come first.
    val nextSelected = if (currentSelected != null &&
        allCategories.isNotEmpty() &&
        allCategories.any { it.category_id == currentSelected }) {
        currentSelected
    } else {
        allCategories.firstOrNull()?.category_id
    }
    val shouldLoadSelection = nextSelected != null

    mutableState.update {
        it.copy(
            categories = allCategories,
            selectedCategoryId = nextSelected,
            isLoadingSeries = false,
            categoryStatus = null
        )
    }
    // Runs only after the state holds the new list and selection, so selectCategory sees them.
    if (shouldLoadSelection && nextSelected != null) {
        selectCategory(nextSelected)
    }
    if (allCategories.isEmpty()) {
        mutableState.update { it.copy(isLoadingCategories = false) }
    }

    // Load series counts
    viewModelScope.launch {
        loadSeriesCounts()
    }
}

/**
 * Replaces seriesCounts as a whole, so a failed query clears any earlier counts.
 */
private suspend fun SeriesViewModel.loadSeriesCounts() {
    val seriesCounts = withContext(ioDispatcher) {
        loadEpisodeCounts()
    }

    mutableState.update { state ->
        state.copy(seriesCounts = seriesCounts)
    }
}
