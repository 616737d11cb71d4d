package app.series

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import epg.EpgLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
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

    fun refreshSeries(seriesId: String) {
        Log.d("SeriesDebug", "refreshSeries called for $seriesId")
        // The refresh runs on the IO dispatcher in viewModelScope, so it is cancelled when this
        // ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO, block = RefreshSeriesJob(this, seriesId, null))
    }
}
