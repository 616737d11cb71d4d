package app.dispatch

import android.animation.ValueAnimator
import android.widget.ImageView

import androidx.media3.ui.DefaultTimeBar

import app.focus.GlintDrawable
import app.home.SidebarViewHolder
import app.overlay.ViewFadeHolder
import app.ui2.SearchBar

import x9.l_2

// The kinds of AnimatorDispatchListener whose targets are other screens' or library copies, split
// out with their numbers unchanged (kind 7, the guide grid's, is back in AnimatorDispatchListener);
// out of the build until those members exist.
@androidx.annotation.OptIn(androidx.media3.common.util.UnstableApi::class)
class AnimatorDispatchListener2(
    private val target: Any,
    private val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * Kinds 5 and 6 need an Int animated value and the others a Float. A mismatch throws when
     * cast.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            1 -> {
                val bar = target as DefaultTimeBar
                bar.V = animation.animatedValue as Float
                bar.invalidate(bar.a)
            }
            3 -> (target as ViewFadeHolder).view.alpha = animation.animatedValue as Float
            4 -> (target as SearchBar).clearView.alpha = animation.animatedValue as Float
            else -> (target as l_2).d.alpha = animation.animatedValue as Float
        }
    }
}
