package app.ui2

import android.view.View
import app.media.FocusAnimations

/**
 * Animates a card's scale on TV focus and raises it above its siblings.
 *
 * [scaleTarget] = scale value passed to the focus animation.
 * [onFocusChange] = optional secondary listener (e.g., border-color toggle).
 */
class ZoomFocusListener(
    private val scaleTarget: Float,
    private val onFocusChange: View.OnFocusChangeListener?
) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // The framework always passes the view that changed focus.
        FocusAnimations.animateFocus(v!!, hasFocus, scaleTarget)
        // Also re-order Z so focused card rises above siblings.
        v.z = if (hasFocus) 12f else 0f
        // Runs after the zoom and z change, so the secondary listener can build on them.
        onFocusChange?.onFocusChange(v, hasFocus)
    }
}
