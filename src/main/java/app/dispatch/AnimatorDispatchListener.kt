package app.dispatch

import android.animation.ValueAnimator
import android.widget.ImageView
import app.focus.GlintDrawable
import app.home.SidebarViewHolder
import com.renvalor.debridxtreamiptv.ui.live.guide.EpgGridView

// kind selects the target's type and the property the animated value drives. Kinds 1, 3, 4 and 8
// and above (player, overlay and debrid search bar targets, library copies) are
// AnimatorDispatchListener2's.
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
            5 -> (target as ImageView).setColorFilter(animation.animatedValue as Int)
            6 -> (target as SidebarViewHolder).iconView.setColorFilter(animation.animatedValue as Int)
            7 -> {
                val v = target as EpgGridView
                v.animationProgress = animation.animatedValue as Float
                // Without invalidate the new progress is not drawn until something else redraws
                // the view.
                v.invalidate()
            }
        }
    }
}
