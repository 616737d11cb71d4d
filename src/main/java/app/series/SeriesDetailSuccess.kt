/*
 * Success state of SeriesDetailState that carries the fetched series detail response.
 */
package app.series

import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesDetailResponse

data class SeriesDetailSuccess(
    val detail: XtreamSeriesDetailResponse
) : SeriesDetailState() {

    override fun toString(): String = "Success(detail=$detail)"
}
