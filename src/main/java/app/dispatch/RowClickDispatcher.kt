package app.dispatch

import android.view.View
import app.content.DebridRow
import app.filter.SizeFilterAdapter
import app.filter.SizeFilterOption
import app.movie.detail.SimilarAdapter
import com.renvalor.debridxtreamiptv.data.debrid.model.TmdbMovie
import app.ui2.HomeRowsAdapter
import app.ui2.RowClickHandler

/**
 * Click listener of the sources' size chips (kind 11), the detail's similar movies (kind 13) and the debrid home rows' see-all
 * buttons (kind 24): those roles of [ClickDispatcher], moved.
 */
class RowClickDispatcher(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            11 -> (target as SizeFilterAdapter).let { adapter ->
                adapter.listener.invoke(payload as SizeFilterOption)
            }
            13 -> (target as SimilarAdapter).let { adapter ->
                adapter.onClick.invoke(payload as TmdbMovie)
            }
            24 -> {
                val item = target as DebridRow
                val adapter = payload as HomeRowsAdapter
                // Rows without hasSeeAll ignore the click.
                if (item.hasSeeAll) (adapter.onFocused as RowClickHandler).invoke(item)
            }
        }
    }
}
