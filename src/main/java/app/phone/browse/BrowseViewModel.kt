package app.phone.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.room.util.performSuspending
import app.db.iptv.CachedEntityQuery
import app.db.iptv.StreamSearchQuery
import com.renvalor.debridxtreamiptv.data.local.entity.CategoryEntity
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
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

    /** The selected category's movies, as one page each time the selection changes. */
    @OptIn(ExperimentalCoroutinesApi::class)
    val pages: Flow<PagingData<VodEntity>> = state.map { it.selectedCategoryId }.filterNotNull().distinctUntilChanged()
        .mapLatest { id ->
            @Suppress("UNCHECKED_CAST")
            PagingData.from(performSuspending(repository.databaseHolder.database, true, false, StreamSearchQuery("", 2, id)) as List<VodEntity>)
        }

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
