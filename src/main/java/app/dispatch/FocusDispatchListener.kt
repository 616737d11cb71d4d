package app.dispatch

import android.view.View
import android.widget.TextView


// kind selects the target's type and the handler the focus change is forwarded to. Kind 0 is the
// search screen's keys; the others (the channel surf list, the debrid search bar) are
// FocusDispatchListener2's.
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
        }
    }
}
