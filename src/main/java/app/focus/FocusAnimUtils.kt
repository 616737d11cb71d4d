package app.focus

import android.animation.Animator
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator

import com.debridxtream.tv.R

object FocusAnimUtils {
    /**
     * The focus listener and clearFocusAnimation share this key to track the pending glint task.
     */
    @JvmField
    val FOCUS_GLINT_TAG_KEY: Int = R.id.tag_focus_glint_runnable

    /**
     * Installs the focus animation on the given View.
     */
    fun installFocusAnimation(view: View) {
        val existingListener = view.onFocusChangeListener
        // Returning here stops the animation listener from wrapping itself, which would run the
        // animation twice per focus change.
        if (existingListener is FocusAnimationListener) {
            return
        }

        // Wrap the existing listener (if any) with our animation listener
        view.onFocusChangeListener = FocusAnimationListener(existingListener)
    }

    /**
     * Clears the focus animation state from the view and resets its visual properties.
     */
    @JvmStatic
    fun clearFocusAnimation(view: View) {
        // Cancel ongoing view animations
        view.animate()?.cancel()
        
        // Cancel ongoing explicit animators
        (view.getTag(R.id.tag_focus_animator) as? Animator)?.cancel()
        
        // Cancel pending glint runnables
        (view.getTag(FOCUS_GLINT_TAG_KEY) as? Runnable)?.let {
            view.removeCallbacks(it)
            view.setTag(FOCUS_GLINT_TAG_KEY, null)
        }
        view.setTag(R.id.tag_focus_animator, null)
        
        // Cleanup overlays applied by our animation
        if (view is ViewGroup) {
            view.overlay.clear()
        } else {
            // If the view is not a ViewGroup (e.g. TextView), its parent's overlay must be cleared
            val parent = view.parent
            if (parent is View) {
                // Clears the whole parent overlay, so anything other children drew there is
                // dropped too.
                parent.overlay?.clear()
            }
            // Also clear the view's own overlay
            view.overlay.clear()
        }
        
        // Reset visual properties
        view.alpha = 1.0f
        view.scaleX = 1.0f
        view.scaleY = 1.0f
        view.translationZ = 0f
        
        // Additional reset on API 28 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            view.outlineAmbientShadowColor = android.graphics.Color.BLACK
            view.outlineSpotShadowColor = android.graphics.Color.BLACK
        }
    }

    /**
     * Cubic Bézier with control points (0.2, 1) and (0.2, 1): it moves fast at first, then settles
     * slowly.
     */
    @JvmField
    val FOCUS_INTERPOLATOR =
        PathInterpolator(0.2f, 1.0f, 0.2f, 1.0f)

    fun setFocusDelegate(view: View, delegate: View.OnFocusChangeListener?) {
        val existing = view.onFocusChangeListener
        if (existing is FocusAnimationListener) {
            // Replaces only the delegate and keeps the one animation listener.
            existing.delegate = delegate
        } else {
            view.onFocusChangeListener = FocusAnimationListener(delegate)
        }
    }
}
