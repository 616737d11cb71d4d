package app.dispatch

import android.view.View
import android.widget.TextView

import app.player.ChannelSurfAdapter
import app.ui2.SearchBar

// kind selects the target's type and the handler the focus change is forwarded to.
class FocusDispatchListener(
    private val target: Any,
    private val position: Int,
    private val kind: Int,
) : View.OnFocusChangeListener {
    /**
     * A target whose type doesn't match kind fails here with a ClassCastException.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (kind) {
            0 -> (target as SearchFragment).onKeyFocusChange(v as TextView, hasFocus, position)
            // Only gaining focus is forwarded. Losing focus is ignored for this kind.
            1 -> if (hasFocus) (target as ChannelSurfAdapter).onChannelFocus(position)
            else -> (target as SearchBar).onItemFocusChange(v as TextView, hasFocus, position)
        }
    }
}
