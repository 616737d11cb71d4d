/*
 * Holds one immutable snapshot of the series screen: categories and the selection, loaded series,
 * loading and search flags, any error, and counts per category and per series.
 */
package app.series

import com.renvalor.debridxtreamiptv.data.model.SeriesCategoryStatus
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo

/**
 * Every field except seriesCounts must be given, and seriesCounts defaults to an empty map.
 */
data class SeriesUiState(
    val categories: List<XtreamCategory>,
    val selectedCategoryId: String?,
    val series: List<XtreamSeriesInfo>,
    val isLoadingCategories: Boolean,
    val isLoadingSeries: Boolean,
    val isSwitchingCategory: Boolean,
    val error: String?,
    val categoryStatus: SeriesCategoryStatus?,
    val searchQuery: String,
    val isSearching: Boolean,
    val categoryCounts: Map<String, Int>,
    /** Seasons and episodes stored per series id. */
    val seriesCounts: Map<String, Pair<Int, Int>> = emptyMap(),
)
