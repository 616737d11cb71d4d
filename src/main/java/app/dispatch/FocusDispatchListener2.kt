package app.dispatch

import android.view.View
import android.widget.TextView

import app.player.ChannelSurfAdapter
import app.ui2.SearchBar

// The kinds of FocusDispatchListener other than the search screen's 0, split out with their
// numbers unchanged; out of the build until their targets have these members.
class FocusDispatchListener2(
    private val target: Any,
    private val position: Int,
    private val kind: Int,
) : View.OnFocusChangeListener {
    /**
     * A target whose type doesn't match kind fails here with a ClassCastException.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (kind) {
            // Only gaining focus is forwarded. Losing focus is ignored for this kind.
            1 -> if (hasFocus) (target as ChannelSurfAdapter).onChannelFocus(position)
            else -> (target as SearchBar).onItemFocusChange(v as TextView, hasFocus, position)
        }
    }
}
