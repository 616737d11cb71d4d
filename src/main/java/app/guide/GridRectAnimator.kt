/*
 * Animates the grid's highlight rect by blending each of its four edges between two rectangles on
 * every animator tick and then redrawing the grid.
 */
package app.guide

import android.animation.ValueAnimator
import com.renvalor.debridxtreamiptv.ui.live.guide.EpgGridView

/**
 * Update listener that interpolates the grid's animated rect on every axis on each animator tick
 * and redraws the grid.
 */
class GridRectAnimator(
    private val grid: EpgGridView,
    private val targetLeft: Float,
    private val startLeft: Float,
    private val targetTop: Float,
    private val startTop: Float,
    private val targetRight: Float,
    private val startRight: Float,
    private val targetBottom: Float,
    private val startBottom: Float,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The value must be a Float, as from a float animator, or this cast throws.
        val interpolated = animation.animatedValue as Float
        val gridRect = grid.animatedRect

        // A value of 0 gives the target edge and 1 gives the start edge; with startLeft 100,
        // targetLeft 40 and 0.25, left is 60 * 0.25 + 40 = 55.
        gridRect.left = (startLeft - targetLeft) * interpolated + targetLeft
        gridRect.top = (startTop - targetTop) * interpolated + targetTop
        gridRect.right = (startRight - targetRight) * interpolated + targetRight
        gridRect.bottom = (startBottom - targetBottom) * interpolated + targetBottom

        grid.invalidate()
    }
}
