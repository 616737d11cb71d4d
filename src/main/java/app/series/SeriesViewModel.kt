package app.series

import android.util.Log
import androidx.lifecycle.ViewModel
import base.SeriesMapper
import androidx.lifecycle.viewModelScope
import androidx.sqlite.SQLiteConnection
import app.db.iptv.CachedEntityQuery
import app.db.iptv.SeriesEpisodeCounts
import app.db.iptv.SeriesQueries
import com.renvalor.debridxtreamiptv.data.local.entity.CategoryEntity
import com.renvalor.debridxtreamiptv.data.local.entity.SeriesEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo
import epg.EpgLoader
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import repository.ItemComparator
import repository.XtreamRepository

class SeriesViewModel(
    val repository: XtreamRepository,
    seriesSyncScheduler: EpgLoader
) : ViewModel() {

    /**
     * State starts as Initial until a refresh publishes a new value.
     */
    val _state = MutableStateFlow<MovieDetailState>(MovieDetailState.Initial)
    val state: StateFlow<MovieDetailState> = _state.asStateFlow()

    /** The series browse screen: its categories, the chosen one and that category's series. */
    val mutableState = MutableStateFlow(
        SeriesUiState(emptyList(), null, emptyList(), true, false, false, null, null, "", false, emptyMap())
    )
    val uiState: StateFlow<SeriesUiState> = mutableState.asStateFlow()

    /** Messages for the screen (a failed load), each shown once. */
    val events = MutableSharedFlow<String>(extraBufferCapacity = 4)

    /** The state again whenever the listed series or their counts change. */
    val seriesState = mutableState.distinctUntilChanged { old, new -> old.series == new.series && old.seriesCounts == new.seriesCounts }

    val seriesQueries: SeriesQueries get() = repository.seriesQueries

    val ioDispatcher = Dispatchers.IO

    /** Seasons and episodes stored per series. */
    val episodeCountsBlock: (SQLiteConnection) -> List<SeriesEpisodeCounts> = { conn ->
        conn.prepare("SELECT seriesId, COUNT(DISTINCT seasonNumber), COUNT(*) FROM episodes GROUP BY seriesId").use { st ->
            val rows = ArrayList<SeriesEpisodeCounts>()
            while (st.step()) rows.add(SeriesEpisodeCounts(st.getText(0), st.getLong(1).toInt(), st.getLong(2).toInt()))
            rows
        }
    }

    init {
        viewModelScope.launch { loadSeriesCategories() }
    }

    /** The favourite series (the grid's marks and the summary: SeriesCallbacks 3 looks a series up), kept from the favourites table. */
    val contentLoader = FavoriteIds(repository.observeFavorites("series").map { rows -> rows.map { it.streamId }.toSet() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptySet()))

    class FavoriteIds(val ids: StateFlow<Set<String>>) {
        fun lookup(id: String): Boolean = id in ids.value
    }

    /** The listed series as the phone browse grid's pages. */
    val pages: Flow<PagingData<XtreamSeriesInfo>> get() = uiState.map { PagingData.from(it.series) }

    /** Order of the listed series (the sort chips'); the list is sorted by its ordinal. */
    var sortMode = SeriesSortMode.RECENTLY_ADDED
        private set

    fun setSort(mode: SeriesSortMode) {
        sortMode = mode
        mutableState.update { it.copy(series = sorted(it.series)) }
    }

    private fun sorted(items: List<XtreamSeriesInfo>): List<XtreamSeriesInfo> = when (sortMode.ordinal) {
        0 -> items.sortedWith(ItemComparator(11))
        1 -> items.sortedWith(ItemComparator(12))
        2 -> items.sortedWith(ItemComparator(10))
        else -> items.sortedWith(ItemComparator(13))
    }

    fun refreshSeries(seriesId: String) {
        Log.d("SeriesDebug", "refreshSeries called for $seriesId")
        // The refresh runs on the IO dispatcher in viewModelScope, so it is cancelled when this
        // ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO, block = RefreshSeriesJob(this, seriesId, null))
    }

    /** A category without an id cannot be listed. */
    fun isExcludedCategory(categoryId: String?): Boolean = categoryId.isNullOrBlank()

    /** All series and the recently added ones are lists over every category, not server categories. */
    fun isSpecialCategory(categoryId: String): Boolean =
        categoryId == "__all_series__" || categoryId == "__recently_added__"

    /** The series categories stored by the last sync, in their server order. */
    @Suppress("UNCHECKED_CAST")
    suspend fun loadSeriesCategoryList(): List<XtreamCategory> =
        (androidx.room.util.performSuspending(repository.databaseHolder.database, true, false, CachedEntityQuery("series", 0L, 0)) as List<CategoryEntity>)
            .map { XtreamCategory(it.categoryId, it.categoryName, null) }

    /** The screen's events: a category chosen, or the categories reloaded (FeaturedCollector, the retry). */
    fun dispatch(event: SeriesMapper) {
        if (event is SelectCategory) selectCategory(event.categoryId)
        else viewModelScope.launch { loadSeriesCategories() }
    }

    private var categoryJob: Job? = null

    fun selectCategory(categoryId: String) {
        categoryJob?.cancel()
        categoryJob = viewModelScope.launch { loadSeriesDetail(categoryId) }
    }

    /** Shows the stored series of [categoryId]; recently added ones newest first. */
    suspend fun loadSeriesDetail(categoryId: String) {
        mutableState.update { it.copy(selectedCategoryId = categoryId, isSwitchingCategory = true, error = null) }
        val series = try {
            withContext(ioDispatcher) { repository.withoutLockedAdult("series", seriesQueries.searchSeries("", categoryId.takeUnless { isSpecialCategory(it) })) { it.seriesId } }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            mutableState.update { it.copy(isSwitchingCategory = false, isLoadingCategories = false, error = e.message ?: "Failed to load series") }
            events.tryEmit(e.message ?: "Failed to load series")
            return
        }
        val ordered = if (categoryId == "__recently_added__") series.sortedByDescending { it.num ?: 0 } else series
        mutableState.update {
            it.copy(series = sorted(ordered.map(::toInfo)), isSwitchingCategory = false, isLoadingCategories = false)
        }
    }

    private fun toInfo(e: SeriesEntity) = XtreamSeriesInfo(
        e.num, e.name, e.seriesId, e.cover, e.plot, e.cast, e.director, e.genre, e.releaseDate, e.rating,
        e.rating5based, e.backdrop_path, e.youtube_trailer, e.categoryId, e.categoryIds,
    )
}
