package seriesui

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.cache2.FavoritesCache
import app.data.query.EpisodeDao
import app.db.iptv.SeriesQueries
import app.series.Error
import app.series.LoadingState
import app.series.SeriesDetailState
import app.series.SeriesDetailSuccess
import app.series.SeriesSentinel
import app.series2.SeriesEpisodeRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.XtreamRepository

/**
 * The series detail screen's data: the series of the SERIES_ID extra, fetched with
 * get_series_info (and stored with its seasons and episodes) when the screen opens or is
 * refreshed. [uiState] is the load state, [detailState] the detail itself (loading sentinel,
 * success or error message).
 */
class SeriesDetailViewModel(
    val repository: XtreamRepository,
    val seriesDao: SeriesQueries,
    val favoritesCache: FavoritesCache,
    val episodeRepository: SeriesEpisodeRepository,
    val episodeDao: EpisodeDao,
    val appContext: Context,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    val seriesId: String? = savedStateHandle.get<String>("SERIES_ID")

    private val _uiState = MutableStateFlow<LoadingState>(LoadingState.Loading)
    val uiState: StateFlow<LoadingState> = _uiState

    private val _detailState = MutableStateFlow<SeriesDetailState>(SeriesSentinel.INSTANCE)
    val detailState: StateFlow<SeriesDetailState> = _detailState

    init {
        loadSeriesDetail()
    }

    /** The series' refresh button (SeriesDetailClickListener 3): fetches it again. */
    fun refreshSeries(seriesId: String) = loadSeriesDetail()

    /** Fetches the series again; a failure keeps no detail and shows the error. */
    fun loadSeriesDetail() {
        val id = seriesId
        if (id.isNullOrBlank()) {
            _uiState.value = LoadingState.Error(appContext.getString(com.debridxtream.tv.R.string.series_detail_error_loading))
            _detailState.value = Error("missing series id")
            return
        }
        _uiState.value = LoadingState.Loading
        _detailState.value = SeriesSentinel.INSTANCE
        viewModelScope.launch {
            val detail = withContext(Dispatchers.IO) { repository.syncSeriesDetail(id) }
            if (detail == null) {
                val message = appContext.getString(com.debridxtream.tv.R.string.series_detail_error_loading)
                _detailState.value = Error(message)
                _uiState.value = LoadingState.Error(message)
            } else {
                _detailState.value = SeriesDetailSuccess(detail)
                _uiState.value = if (detail.seasons.isNullOrEmpty() && detail.episodes.isNullOrEmpty()) LoadingState.Empty else LoadingState.Success
            }
        }
    }
}
