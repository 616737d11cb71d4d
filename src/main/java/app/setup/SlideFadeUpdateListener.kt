/*
 * Drives a view's slide and fade from one animator: each frame sets translationY from the animated
 * fraction, and alpha ramps from 0 to 0.6 over the first 8% and back down over the last 8%.
 */
package app.setup

import android.animation.ValueAnimator
import android.view.View

class SlideFadeUpdateListener(val target: View, val dirSign: Float, val slideRange: Float) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
                    val progress = animation.animatedFraction
                    // Position drives the slide, alpha drives the fade-in/out.
                    val offset = (dirSign * -20f) + (slideRange * progress)
                    target.translationY = offset
                    // Alpha envelope: flat in the middle, fades at the edges
                    val envelopeStart = 0.08f
                    val alpha = when {
                        progress < envelopeStart -> 0.6f * (progress / envelopeStart)
                        progress > 1f - envelopeStart -> 0.6f * ((1f - progress) / envelopeStart)
                        else -> 0.6f
                    }
                    target.alpha = alpha
                }

}
