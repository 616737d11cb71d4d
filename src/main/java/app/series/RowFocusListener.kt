package app.series

import android.graphics.drawable.GradientDrawable
import android.view.View

/** Tints a row of the season picker while it has focus; the current season keeps its own tint otherwise. */
class RowFocusListener(private val background: GradientDrawable, private val isCurrent: Boolean, private val kind: Int) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        background.setColor(if (hasFocus) 0x3300F0FF else if (isCurrent) 335606015 else 0)
    }
}
