package app.dispatch

import android.view.View
import android.widget.TextView

// kind selects which of the owner's focus handlers receives the change.
class TextFocusDispatchListener(
    private val owner: SearchFragment,
    private val kind: Int,
) : View.OnFocusChangeListener {
    /**
     * Any kind other than 0 or 1 goes to the clear handler. Both gaining and losing focus are
     * forwarded.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (kind) {
            0 -> owner.onSpaceFocusChange(v as TextView, hasFocus)
            1 -> owner.onBackspaceFocusChange(v as TextView, hasFocus)
            else -> owner.onClearFocusChange(v as TextView, hasFocus)
        }
    }
}
