/*
 * Runs a view's focus animation. FocusAnimUtils installs this class as the focus listener and
 * wraps any earlier listener as the delegate, and setFocusDelegate can swap that delegate later.
 * On focus gain it cancels a stored animator, lets the view draw past clipping ancestors, lifts it
 * to translationZ 4, restores sibling alpha and posts a ViewActionTask kept under
 * FOCUS_GLINT_TAG_KEY. On focus loss it cancels that animator and the pending task, clears the
 * view's overlay and animates translationZ back to 0. Both paths share the animator and glint tags
 * with clearFocusAnimation.
 */
package app.focus

import android.animation.Animator
import android.os.Build
import android.view.View
import android.view.ViewGroup

import com.debridxtream.tv.R

import app.player.ViewActionTask

class FocusAnimationListener(var delegate: View.OnFocusChangeListener?) : View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        // The delegate runs before any animation work, on both focus gain and focus loss.
        delegate?.onFocusChange(v, hasFocus)
        if (hasFocus) {
            val interpolator = FocusAnimUtils.FOCUS_INTERPOLATOR
            
            // 1. Stop any ongoing focus animator
            (v.getTag(R.id.tag_focus_animator) as? Animator)?.cancel()
            
            // 2. Disable clipping on parents up to the clip boundary so the element can draw outside them
            var parent = v.parent
            // The walk stops at the first ancestor tagged true under tag_focus_clip_boundary and
            // leaves that ancestor's clipping unchanged; with no such tag it reaches the topmost
            // ViewGroup. The focus-loss path does not turn clipping back on.
            while (parent is ViewGroup) {
                if (parent.getTag(R.id.tag_focus_clip_boundary) == true) break
                parent.clipChildren = false
                parent.clipToPadding = false
                parent = parent.parent
            }

            // Animate the focused element and lift it
            v.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .translationZ(4f)
                .setDuration(250)
                .setInterpolator(interpolator)
                .start()

            // Restore full alpha on peers
            val parentView = v.parent as? ViewGroup
            parentView?.let { p ->
                for (i in 0 until p.childCount) {
                    val child = p.getChildAt(i)
                    if (child != null && child != v) {
                        child.animate()
                            .alpha(1.0f)
                            .setDuration(250)
                            .setInterpolator(interpolator)
                            .start()
                    }
                }
            }

            // Post the glint task and remember it so it can be cancelled
            val runnable = ViewActionTask(v, 3)
            // Storing the runnable under the glint tag lets focus loss or clearFocusAnimation
            // remove it before it runs.
            v.setTag(FocusAnimUtils.FOCUS_GLINT_TAG_KEY, runnable)
            v.post(runnable)
        } else {
            val interpolator = FocusAnimUtils.FOCUS_INTERPOLATOR
            
            // Cancel ongoing animations
            (v.getTag(R.id.tag_focus_animator) as? Animator)?.cancel()
            // Clearing the tag drops the reference, so later lookups find no animator.
            v.setTag(R.id.tag_focus_animator, null)
            
            // Cancel ongoing glint animation if any
            (v.getTag(FocusAnimUtils.FOCUS_GLINT_TAG_KEY) as? Runnable)?.let {
                v.removeCallbacks(it)
                v.setTag(FocusAnimUtils.FOCUS_GLINT_TAG_KEY, null)
            }
            // Clears only v's own overlay, whereas clearFocusAnimation also clears the parent's
            // overlay for views that are not ViewGroups.
            v.overlay.clear()
            
            // Additional reset on API 28 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                 v.outlineAmbientShadowColor = android.graphics.Color.BLACK
                 v.outlineSpotShadowColor = android.graphics.Color.BLACK
            }

            // Restore normal state
            v.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .translationZ(0f)
                .setDuration(250)
                .setInterpolator(interpolator)
                .start()

            // Restore peers
            val parentView = v.parent as? ViewGroup
            parentView?.let { p ->
                for (i in 0 until p.childCount) {
                    val child = p.getChildAt(i)
                    if (child != null && child != v) {
                        child.animate()
                            .alpha(1.0f)
                            .setDuration(250)
                            .setInterpolator(interpolator)
                            .start()
                    }
                }
            }
        }
    }
}
