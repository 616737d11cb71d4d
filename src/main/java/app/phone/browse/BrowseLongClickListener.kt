package app.phone.browse

import android.view.HapticFeedbackConstants
import android.view.View

/** Long click on a phone browse item (split out of app.series.EpisodeLongClickListener, its callbackType 1). */
class BrowseLongClickListener(
    val targetView: View,
    val adapter: PhoneBrowseAdapter,
    val item: PhoneBrowseItem,
) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
                val holder = adapter as PhoneBrowseAdapter
                val browseItem = item as PhoneBrowseItem
                // Haptic feedback is given only on the browse path, before the long click is
                // delegated.
                targetView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
                holder.onItemLongClick(browseItem)
                return true
    }
}
