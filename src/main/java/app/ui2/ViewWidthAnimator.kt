/*
 * Writes each animated Int value into a view's layout width and reassigns the params so the view
 * lays itself out again. Mode 0 assumes params exist, while other modes skip frames where they are
 * null.
 */
package app.ui2

import android.animation.ValueAnimator
import android.view.View

class ViewWidthAnimator(val view: View, val mode: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (mode) {
            0 -> {
                val lp = view.layoutParams
                // animatedValue must be an Int, as an ofInt animator produces; a float animator
                // would throw ClassCastException here.
                lp.width = animator.animatedValue as Int
                view.layoutParams = lp
            }
            else -> {
                val lp = view.layoutParams ?: return
                lp.width = animator.animatedValue as Int
                view.layoutParams = lp
            }
        }
    }
}
