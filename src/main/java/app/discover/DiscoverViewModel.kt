/*
 * Lets the user browse TMDB discover results one page at a time and narrow them by media type,
 * genre and year. Each filter setter goes through reload. Reload cancels the running page job,
 * resets the paging fields, clears the items and publishes Loading. It then fetches page 1 and the
 * media type's genres. loadMore appends each fetched page to status and mirrors it into state as
 * Loaded. The mutable fields page, hasMore and job are shared between reload and the launched page
 * coroutine.
 */
package app.discover

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.addons.MediaListLoader
import app.addons.RemoteCallLambda
import app.tmdb.TMDBClient
import app.ui2.FindItem
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbGenre
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbGenreResponse
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbImageUrl
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovieResponse
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbTvShowResponse
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The discover tab's grid: TMDB discover pages (through [MediaListLoader]) or the loaded items and whether more pages follow. */
sealed class DiscoverState

object Loading : DiscoverState()

data class Loaded(val items: List<FindItem>, val hasMore: Boolean) : DiscoverState()

/**
 * Published only when the very first page fails; a later page's failure keeps the shown items.
 */
data class Failed(val message: String) : DiscoverState()

/**
 * The debrid home's Discover tab: movies or series ([mediaType]), filtered by genre and release
 * year, most popular first, a page at a time; [status] holds the grid's titles, [genres] the
 * media type's genres.
 */
class DiscoverViewModel(private val tmdbClient: TMDBClient) : ViewModel() {
    val state = MutableStateFlow<DiscoverState>(Loading)
    /**
     * Exposed read-only, but reload and loadMore cast it back to MutableStateFlow to write it.
     */
    val status: StateFlow<List<FindItem>> = MutableStateFlow(emptyList())
    val genres = MutableStateFlow<List<TmdbGenre>>(emptyList())
    var mediaType = "movie"
        private set
    var genre: Int? = null
        private set
    var year: Int? = null
        private set
    var hasMore = true
        private set
    var job: Job? = null
        private set
    /**
     * Number of the last page loaded; 0 means none yet, which loadMore uses to tell a first-page
     * failure apart.
     */
    private var page = 0
    private var started = false

    /** Loads the first page and the genres once. */
    fun start() {
        // Later calls do nothing, so returning to the screen keeps the pages already loaded.
        if (started) return
        started = true
        reload()
    }

    fun onMediaTypeSelected(type: String) = setMediaType(type)

    fun setMediaType(type: String) {
        // Picking the current type keeps the grid; switching clears the genre but keeps the year.
        if (type == mediaType) return
        mediaType = type
        genre = null
        reload()
    }

    fun setGenre(id: Int?) {
        genre = id
        reload()
    }

    fun setYear(value: Int?) {
        year = value
        reload()
    }

    private fun reload() {
        // The job is cancelled and cleared first because loadMore returns early while a job is
        // still active.
        job?.cancel()
        job = null
        page = 0
        hasMore = true
        (status as MutableStateFlow).value = emptyList()
        state.value = Loading
        loadMore(silent = true)
        // Genres are fetched again on every reload; any failure other than cancellation leaves an
        // empty list.
        viewModelScope.launch {
            genres.value = try {
                (RemoteCallLambda(tmdbClient, if (mediaType == "movie") 3 else 0).invoke() as TmdbGenreResponse).genres.orEmpty()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                emptyList()
            }
        }
    }

    /** The next page; [silent] keeps the shown items while it loads. */
    fun loadMore(silent: Boolean) {
        // This guard makes overlapping calls, such as repeated scroll triggers, start at most one
        // page fetch.
        if (!hasMore || job?.isActive == true) return
        if (!silent) state.value = Loaded(status.value, hasMore)
        // After pages 1 and 2 have loaded, page is 2, so this fetch asks for page 3.
        val next = page + 1
        job = viewModelScope.launch {
            val items = try {
                val response = MediaListLoader(tmdbClient, "popularity.desc", next, genre?.toString().orEmpty(), "", "", "", "",
                    year, "en-US", if (mediaType == "movie") 0 else 1).load()
                // Results with a null id are dropped, and the year is the date's first four
                // characters, so "2021-05-03" gives "2021".
                if (response is TmdbMovieResponse) response.results.orEmpty().mapNotNull { m ->
                    FindItem(m.id?.toString() ?: return@mapNotNull null, m.title ?: m.originalTitle ?: "", TmdbImageUrl.getPosterUrl(m.posterPath),
                        TmdbImageUrl.getBackdropUrl(m.backdropPath), "movie", m.releaseDate?.take(4), m.overview, m.releaseDate, m.genreIds, "tmdb")
                } else (response as TmdbTvShowResponse).results.orEmpty().mapNotNull { s ->
                    FindItem(s.id?.toString() ?: return@mapNotNull null, s.name ?: s.originalName ?: "", TmdbImageUrl.getPosterUrl(s.posterPath),
                        TmdbImageUrl.getBackdropUrl(s.backdropPath), "series", s.firstAirDate?.take(4), s.overview, s.firstAirDate, s.genreIds, "tmdb")
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (page == 0) state.value = Failed(e.message ?: "Discover failed")
                // Paging stops after any failure until the next reload resets hasMore.
                hasMore = false
                return@launch
            }
            page = next
            // An empty page ends paging.
            hasMore = items.isNotEmpty()
            val all = status.value + items
            (status as MutableStateFlow).value = all
            state.value = Loaded(all, hasMore)
        }
    }
}
