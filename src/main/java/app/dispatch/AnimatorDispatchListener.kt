package app.dispatch

import android.animation.ValueAnimator
import android.widget.ImageView

import androidx.media3.ui.DefaultTimeBar

import com.renvalor.debridxtreamiptv.ui.live.guide.EpgGridView

import app.focus.GlintDrawable
import app.home.SidebarViewHolder
import app.overlay.ViewFadeHolder
import app.ui2.SearchBar

import x9.l_2

// kind selects the target's type and the property the animated value drives.
@androidx.annotation.OptIn(androidx.media3.common.util.UnstableApi::class)
class AnimatorDispatchListener(
    private val target: Any,
    private val kind: Int,
) : ValueAnimator.AnimatorUpdateListener {
    /**
     * Kinds 5 and 6 need an Int animated value and the others a Float. A mismatch throws when
     * cast.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            0 -> (target as SearchFragment).caret.alpha = animation.animatedValue as Float
            1 -> {
                val bar = target as DefaultTimeBar
                bar.V = animation.animatedValue as Float
                bar.invalidate(bar.a)
            }
            2 -> {
                val g = target as GlintDrawable
                val value = animation.animatedValue as Float
                val m = g.matrix
                // setTranslate resets the reused matrix, so earlier offsets never add up.
                m.setTranslate(value, 0f)
                // The gradient copies the matrix, so it must be set again after every change.
                g.gradient.setLocalMatrix(m)
                g.invalidateSelf()
            }
            3 -> (target as ViewFadeHolder).view.alpha = animation.animatedValue as Float
            4 -> (target as SearchBar).clearView.alpha = animation.animatedValue as Float
            5 -> (target as ImageView).setColorFilter(animation.animatedValue as Int)
            6 -> (target as SidebarViewHolder).iconView.setColorFilter(animation.animatedValue as Int)
            7 -> {
                val v = target as EpgGridView
                v.animationProgress = animation.animatedValue as Float
                // Without invalidate the new progress is not drawn until something else redraws
                // the view.
                v.invalidate()
            }
            else -> (target as l_2).d.alpha = animation.animatedValue as Float
        }
    }
}
