package app.phone.browse

import android.view.View

/**
 * The phone browse's role of the multi-role app.dispatch.ClickDispatcher (kind 16, moved here): a
 * card's click hands its item to the adapter's click callback.
 */
class ClickDispatcher(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            16 -> (target as PhoneBrowseAdapter).let { adapter ->
                val item = payload as PhoneBrowseItem
                adapter.onItemClick(item)
            }
        }
    }
}
