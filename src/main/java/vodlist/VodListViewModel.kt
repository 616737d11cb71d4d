/*
 * Keeps the movies tab's state in one StateFlow. Loading the categories reads the category rows
 * and a per-category count from vod_v2, then reloads the chosen category's movies if one is set.
 * Loading movies reads the vod store and passes the list through repository.withoutLockedAdult. It
 * keeps only favourites for that special, maps entities to XtreamVodInfo and sorts them. setSort
 * only re-sorts the movies already held and does not reload. Each load runs in its own
 * viewModelScope coroutine launched from onEvent, and init sends the first event.
 */
package vodlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.room.util.performSuspending
import app.db.iptv.CachedEntityQuery
import app.movie.detail.CleanupWorker
import app.movie.detail.SelectCategory
import app.movie.detail.VodSortOption
import com.bumptech.glide.d_2
import com.renvalor.debridxtreamiptv.data.local.entity.CategoryEntity
import com.renvalor.debridxtreamiptv.data.local.entity.VodEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.ItemComparator
import repository.XtreamRepository

/** What the movies tab shows: the categories (with the three specials first), their counts, the chosen one's movies. */
data class VodListState(
    val categories: List<XtreamCategory> = emptyList(),
    val counts: Map<String, Int> = emptyMap(),
    val selectedCategoryId: String? = null,
    val movies: List<XtreamVodInfo> = emptyList(),
    val loading: Boolean = true,
    val error: String? = null,
)

/**
 * The movies tab's data (DI case 0), read from the synced vod tables: the categories with their
 * counts, and the movies of the chosen category in the chosen order. The specials list every
 * movie, the recently added ones, and the favourites.
 */
class VodListViewModel(val repository: XtreamRepository) : ViewModel() {
    /**
     * All writes go through update, which applies each change atomically, so loads running in
     * separate coroutines don't overwrite each other's fields; uiState exposes the same flow
     * read-only.
     */
    private val mutableState = MutableStateFlow(VodListState())
    val uiState: StateFlow<VodListState> = mutableState

    /**
     * Used by loadMovies for every category except RECENTLY_ADDED and by setSort; only setSort
     * changes it.
     */
    var sortOption = VodSortOption.RECENTLY_ADDED
        private set

    init {
        // Sends the first event as soon as the view model exists; in onEvent, any event that is
        // not a SelectCategory loads the categories.
        onEvent(CleanupWorker.INSTANCE)
    }

    /** A category chosen ([SelectCategory]); anything else reloads the categories and the chosen one's movies. */
    fun onEvent(event: d_2) {
        // Each event gets its own coroutine, so two loads can run at once and their updates
        // interleave; the last update to a field wins.
        viewModelScope.launch {
            if (event is SelectCategory) loadMovies(event.categoryId) else loadCategories()
        }
    }

    fun setSort(option: VodSortOption) {
        sortOption = option
        // Only reorders the list already held, without touching the database; the next loadMovies
        // also uses this option, except for RECENTLY_ADDED.
        mutableState.update { it.copy(movies = it.movies.sortedWith(ItemComparator(option.comparatorMode))) }
    }

    private suspend fun loadCategories() {
        // Clears a previous error so a retry doesn't keep showing it while loading.
        mutableState.update { it.copy(loading = true, error = null) }
        try {
            val database = repository.databaseHolder.database
            @Suppress("UNCHECKED_CAST")
            val categories = performSuspending(database, true, false, CachedEntityQuery("vod", 0L, 0)) as List<CategoryEntity>
            val counts = performSuspending(database, true, false) { conn ->
                conn.prepare("SELECT categoryId, COUNT(*) FROM vod_v2 GROUP BY categoryId").use { st ->
                    val map = HashMap<String, Int>()
                    // Rows with a null categoryId are skipped, so movies without a category are
                    // not counted. Example: three rows in '1' and one null row give {'1' to 3};
                    // the count is read as a long and narrowed to Int.
                    while (st.step()) if (!st.isNull(0)) map[st.getText(0)] = st.getLong(1).toInt()
                    map
                }
            }
            mutableState.update {
                // loading stays true here; it is cleared either by loadMovies or by the fallback
                // after the try.
                it.copy(categories = categories.map { c -> XtreamCategory(c.categoryId, c.categoryName, null) }, counts = counts)
            }
        } catch (e: CancellationException) {
            // Rethrown so a cancelled coroutine stops instead of showing an error.
            throw e
        } catch (e: Exception) {
            // On failure the previous categories and counts stay in place; only the message is
            // shown, with a fixed text when the exception has none.
            mutableState.update { it.copy(loading = false, error = e.message ?: "Could not load the movies") }
            return
        }
        // With a category already chosen, its movies reload against the fresh data and that load
        // clears loading; otherwise loading is cleared here.
        mutableState.value.selectedCategoryId?.let { loadMovies(it) } ?: mutableState.update { it.copy(loading = false) }
    }

    /** The movies of [categoryId]; the specials read every category (recently added newest first). */
    private suspend fun loadMovies(categoryId: String) {
        // Records the choice before the read, so a category load that finishes meanwhile reloads
        // this category.
        mutableState.update { it.copy(selectedCategoryId = categoryId, loading = true, error = null) }
        val movies = try {
            withContext(Dispatchers.IO) {
                @Suppress("UNCHECKED_CAST")
                val all = repository.withoutLockedAdult("vod", repository.vodStore.searchVod("", categoryId.takeUnless { it in SPECIALS }) as List<VodEntity>) { it.streamId }
                when (categoryId) {
                    FAVORITES -> {
                        // first() takes a single snapshot of the favourites, so favourites changed
                        // later are not reflected until the next load; the ids go into a set for
                        // one lookup per movie.
                        val ids = repository.observeFavorites("vod").first().map { it.streamId }.toSet()
                        all.filter { it.streamId in ids }
                    }
                    else -> all
                }
            }.map(::toInfo)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            mutableState.update { it.copy(loading = false, error = e.message ?: "Could not load the movies") }
            return
        }
        // RECENTLY_ADDED ignores sortOption and always uses comparator mode 18; ALL_MOVIES,
        // FAVORITES and real categories follow the chosen sort.
        val order = if (categoryId == RECENTLY_ADDED) ItemComparator(18) else ItemComparator(sortOption.comparatorMode)
        mutableState.update { it.copy(movies = movies.sortedWith(order), loading = false) }
    }

    /**
     * stream_type is always 'movie'; every other field copies the entity's matching column.
     */
    private fun toInfo(e: VodEntity) = XtreamVodInfo(
        num = e.num, name = e.name, stream_type = "movie", stream_id = e.streamId, stream_icon = e.streamIcon,
        rating = e.rating, rating_5based = e.rating5based, added = e.added, category_id = e.categoryId,
        category_ids = e.categoryIds, container_extension = e.containerExtension, custom_sid = e.customSid,
        direct_source = e.directSource, releaseDate = e.releaseDate, duration = e.duration, plot = e.plot,
        cast = e.cast, director = e.director, genre = e.genre, youtube_trailer = e.youtubeTrailer, cover = e.cover,
        rating_imdb = e.ratingImdb,
    )

    companion object {
        const val ALL_MOVIES = "__all_movies__"
        const val RECENTLY_ADDED = "__recently_added_vod__"
        const val FAVORITES = "favorites"
        // loadMovies treats these ids as specials and reads them without a category filter.
        val SPECIALS = setOf(ALL_MOVIES, RECENTLY_ADDED, FAVORITES)
    }
}
