package app.series

import com.renvalor.debridxtreamiptv.data.model.XtreamSeriesInfo

/**
 * app.dispatch2.SwitchDispatch's case 4, moved: the series grid's focused series ([SeriesListController.selectionDispatch]).
 * Its position and id are kept for the focus restore, its summary is shown at once and its extras
 * (favourite state) load 300 ms later.
 */
class SwitchDispatch(val caseIndex: Int, val firstCapture: Any?, val secondCapture: Any?) : (Any?) -> Any? {
    override operator fun invoke(p0: Any?): Any? {
        return when (caseIndex) {
            4 -> {
                this.firstCapture as SeriesListController
                this.secondCapture as SeriesFragment
                val indexV = p0 as Int
                val step = SeriesFragment.ROWS
                try {
                    val series = this.firstCapture.peek(indexV) as XtreamSeriesInfo?
                    val fid2 = this.secondCapture.focus
                    val seriesId = series?.series_id
                    // The focus area and index are recorded even when the item is null. Only
                    // itemId keeps its old value in that case.
                    fid2.focusTarget = ZapHolder.SERIES
                    fid2.itemPos = indexV
                    if (seriesId != null) fid2.itemId = seriesId
                    if (series != null) {
                        val ep = this.secondCapture.extras
                        val pending = ep.pending
                        // Any delayed load that is still waiting is cancelled before a new one is
                        // posted. Moving across several items within 300 ms therefore loads extras
                        // only for the last one, while bindDetails runs at once for each item.
                        if (pending != null) ep.handler.removeCallbacks(pending)
                        val fid = Runnable { ep.loadExtras(series) }
                        ep.pending = fid
                        ep.handler.postDelayed(fid, 300L)

                        this.secondCapture.bindDetails(series)
                    }
                } catch (e: Exception) { }
                Unit
            }
            else -> Unit
        }
    }
}
