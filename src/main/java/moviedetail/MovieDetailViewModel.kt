package moviedetail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cache2.FavoritesCache
import app.db.iptv.VodStore
import app.stream.MovieDetailState
import app.tmdb.TMDBClient
import com.renvalor.debridxtreamiptv.data.remote.XtreamVodDetailResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.XtreamRepository

/**
 * The movie detail screen's data: get_vod_info of the MOVIE_ID extra, loaded when the screen
 * opens; the server's fields go to [state]. A debrid title (its details come from TMDB) gets only its
 * TMDB id. The v2 detail, opened with the movie's fields as arguments, has them enriched from TMDB by
 * title ([loadDetails] with a title).
 */
class MovieDetailViewModel(
    val repository: XtreamRepository,
    val vodStore: VodStore,
    val favoritesCache: FavoritesCache,
    val tmdb: TMDBClient,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    val movieId: String? = savedStateHandle.get<String>("MOVIE_ID")
    /** A debrid title's id is its TMDB id, no stream of the Xtream server. */
    val isDebrid = savedStateHandle.get<String>("MOVIE_CATEGORY_ID") == "debrid"

    val uiState = MutableStateFlow(MovieDetailState(loading = true))
    val state: StateFlow<MovieDetailState> = uiState

    init {
        loadDetails()
    }

    /**
     * The v2 detail's load (it has no MOVIE_ID): an Xtream movie's get_vod_info of [streamId]
     * (when given), then the movie enriched from TMDB by its title; the server's trailer wins over
     * TMDB's.
     */
    fun loadDetails(streamId: String?, title: String?, year: String?, trailer: String?) {
        uiState.value = uiState.value.copy(error = null)
        viewModelScope.launch {
            if (!streamId.isNullOrBlank()) {
                withContext(Dispatchers.IO) { repository.getVodInfo(streamId) }?.let { uiState.value = vodInfoState(it) }
            }
            val name = uiState.value.title ?: title
            if (!name.isNullOrBlank()) enrichMovie(name, uiState.value.year ?: year, uiState.value.trailerKey ?: trailer)
        }
    }

    fun loadDetails() {
        val id = movieId
        if (id.isNullOrBlank()) {
            uiState.value = MovieDetailState(error = "missing movie id")
            return
        }
        if (isDebrid) {
            uiState.value = MovieDetailState(loading = false, tmdbId = id.toIntOrNull())
            return
        }
        uiState.value = uiState.value.copy(loading = true, error = null)
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) { repository.getVodInfo(id) }
            uiState.value = if (response == null) {
                uiState.value.copy(loading = false, error = "Could not load this movie")
            } else {
                vodInfoState(response)
            }
        }
    }

    /** The state of get_vod_info's [response]: the server's fields. */
    private fun vodInfoState(response: XtreamVodDetailResponse): MovieDetailState {
        val info = response.info
        val movie = response.movie_data
        return MovieDetailState(
            loading = false,
            title = info?.name ?: movie?.name,
            trailerKey = info?.youtube_trailer,
            overview = info?.plot,
            year = info?.releasedate?.take(4),
            posterUrl = info?.cover_big ?: info?.movie_image,
            backdropUrl = info?.backdrop_path?.firstOrNull(),
            genres = info?.genre,
            rating = info?.rating?.toDoubleOrNull(),
            tmdbId = info?.tmdb_id?.toIntOrNull(),
            director = info?.director,
            cast = info?.cast,
            // Whole minutes, e.g. 6720 s gives 112.
            runtimeMin = info?.duration_secs?.let { it / 60 },
            containerExtension = movie?.container_extension,
        )
    }
}
