package app.series

import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesDetailResponse

/** State of a series refresh: not asked yet, running, done with the new detail, or failed. */
sealed class MovieDetailState {
    object Initial : MovieDetailState()
    object Refreshing : MovieDetailState()
    data class Refreshed(val detail: XtreamSeriesDetailResponse) : MovieDetailState()
    data class Failed(val message: String) : MovieDetailState()
}
