package app.phone.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.room.util.performSuspending
import app.movie.detail.VodSortOption as BrowseSort
import app.series.SeriesViewModel
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import app.db.iptv.CachedEntityQuery
import app.db.iptv.StreamSearchQuery
import com.renvalor.debridxtreamiptv.data.local.entity.CategoryEntity
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import repository.XtreamRepository

/** The phone browse's movie categories (with their title counts) and the one selected. */
data class BrowseUiState(
    val categories: List<XtreamCategory> = emptyList(),
    val categoryCounts: Map<String, Int> = emptyMap(),
    val selectedCategoryId: String? = null,
)

/**
 * The movies of the phone browse: the stored VOD categories with their counts, the first selected
 * at start, and the selected category's movies as the grid's pages.
 */
class BrowseViewModel(val repository: XtreamRepository) : ViewModel() {

    private val state = MutableStateFlow(BrowseUiState())
    val uiState: StateFlow<BrowseUiState> = state

    /** The sort sheet's order and the filter sheet's terms (groups of words a title must hold one of). */
    val sortMode = MutableStateFlow(BrowseSort.RECENTLY_ADDED)
    val filters = MutableStateFlow<List<List<String>>>(emptyList())

    /** The selected category's movies as loaded, before order and filters. */
    private var movies: List<VodEntity> = emptyList()

    /** The selected category's movies, in the chosen order and filtered, as one page each time one of them changes. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val pages: Flow<PagingData<VodEntity>> = combine(
        state.map { it.selectedCategoryId }.filterNotNull().distinctUntilChanged().mapLatest { id ->
            @Suppress("UNCHECKED_CAST")
            repository.withoutLockedAdult("vod", performSuspending(repository.databaseHolder.database, true, false, StreamSearchQuery("", 2, id)) as List<VodEntity>) { it.streamId }
                .also { movies = it }
        }, sortMode, filters,
    ) { list, sort, terms -> PagingData.from(list.filter { matchesTerms(it.name, terms) }.sortedWith(movieOrder(sort))) }

    /** How many of the selected category's movies the terms leave. */
    fun count(terms: List<List<String>>): Int = movies.count { matchesTerms(it.name, terms) }

    init {
        viewModelScope.launch {
            val database = repository.databaseHolder.database
            @Suppress("UNCHECKED_CAST")
            val categories = (performSuspending(database, true, false, CachedEntityQuery("vod", 0L, 0)) as List<CategoryEntity?>)
                .filterNotNull().map { XtreamCategory(it.categoryId, it.categoryName, null) }
            val counts = performSuspending(database, true, false) { conn ->
                conn.prepare("SELECT categoryId, COUNT(*) FROM vod_v2 GROUP BY categoryId").use { st ->
                    val map = HashMap<String, Int>()
                    while (st.step()) if (!st.isNull(0)) map[st.getText(0)] = st.getLong(1).toInt()
                    map
                }
            }
            state.update { it.copy(categories, counts, it.selectedCategoryId ?: categories.firstOrNull()?.category_id) }
        }
    }

    fun selectCategory(categoryId: String) = state.update { it.copy(selectedCategoryId = categoryId) }
}

/** A title passes the filter sheet's terms when it holds one word of each group (upper case). */
fun matchesTerms(title: String?, terms: List<List<String>>): Boolean {
    val upper = title.orEmpty().uppercase()
    return terms.all { group -> group.any { upper.contains(it) } }
}

private fun movieOrder(sort: BrowseSort): Comparator<VodEntity> = when (sort) {
    BrowseSort.RECENTLY_ADDED -> compareByDescending { it.added?.toLongOrNull() ?: 0L }
    BrowseSort.A_TO_Z -> compareBy(String.CASE_INSENSITIVE_ORDER) { it.name.orEmpty() }
    BrowseSort.TOP_RATED -> compareByDescending { it.rating5based ?: 0.0 }
    BrowseSort.NEWEST -> compareByDescending { it.releaseDate.orEmpty() }
}

/** The phone browse's series orders (its sort sheet's keys). */
enum class SeriesSort { RECENTLY_ADDED, A_TO_Z, TOP_RATED, MOST_EPISODES }

/**
 * The phone browse's series section (its getWatchlistViewModel): the series screen's state, with
 * the sort sheet's order and the filter sheet's terms over the listed series.
 */
class WatchlistViewModel(val series: SeriesViewModel) {
    val uiState = series.uiState
    val sortMode = MutableStateFlow(SeriesSort.RECENTLY_ADDED)
    val filters = MutableStateFlow<List<List<String>>>(emptyList())

    val pages: Flow<PagingData<XtreamSeriesInfo>> =
        combine(uiState, sortMode, filters) { state, sort, terms -> PagingData.from(listed(state.series, sort, terms)) }

    fun selectCategory(categoryId: String) = series.selectCategory(categoryId)

    fun count(terms: List<List<String>>): Int = listed(uiState.value.series, sortMode.value, terms).size

    private fun listed(items: List<XtreamSeriesInfo>, sort: SeriesSort, terms: List<List<String>>): List<XtreamSeriesInfo> {
        val counts = uiState.value.seriesCounts
        return items.filter { matchesTerms(it.name, terms) }.sortedWith(when (sort) {
            SeriesSort.RECENTLY_ADDED -> repository.ItemComparator(11)
            SeriesSort.A_TO_Z -> repository.ItemComparator(10)
            SeriesSort.TOP_RATED -> repository.ItemComparator(12)
            SeriesSort.MOST_EPISODES -> compareByDescending { counts[it.series_id]?.second ?: 0 }
        })
    }
}
