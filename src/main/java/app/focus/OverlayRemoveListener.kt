/*
 * When its animator ends, removes the GlintDrawable from the overlay and clears the view's glint
 * tag, so no finished glint stays referenced.
 */
package app.focus

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewOverlay

class OverlayRemoveListener(
    private val overlay: ViewOverlay,
    private val drawable: GlintDrawable,
    private val view: View
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        overlay.remove(drawable)
        view.setTag(FocusAnimUtils.FOCUS_GLINT_TAG_KEY, null)
    }
}
