package app.dispatch

import android.view.View
import app.content.DebridRow
import app.ui2.HomeRowsAdapter
import app.ui2.RowClickHandler

/**
 * Click listener of the debrid home rows' see-all buttons (kind 24): that role of [ClickDispatcher], moved.
 */
class RowClickDispatcher(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            24 -> {
                val item = target as DebridRow
                val adapter = payload as HomeRowsAdapter
                // Rows without hasSeeAll ignore the click.
                if (item.hasSeeAll) (adapter.onFocused as RowClickHandler).invoke(item)
            }
        }
    }
}
