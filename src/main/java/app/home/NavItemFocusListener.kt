/*
 * Animates the settings navigation button's glow tint and background when its focus changes, and
 * shows or hides its tooltip through HomeFragment. Gaining focus also sets the sidebar's
 * selectedIndex to -1, without notifying any row.
 */
package app.home

import android.animation.ValueAnimator
import android.view.View
import android.widget.ImageView
import com.debridxtream.tv.R
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

class NavItemFocusListener internal constructor(
    private val host: HomeFragment,
    private val view: View,
    private val callbacks: HomeFragment,
    private val interpolator: FastOutSlowInInterpolator,
    private val glowView: ImageView
) : View.OnFocusChangeListener {
    private var tintAnimator: ValueAnimator? = null

    override fun onFocusChange(focusedView: View?, hasFocus: Boolean) {
        if (hasFocus) {
            host.sidebarAdapter.selectedIndex = -1
        }
        // Cyan while focused, slate gray otherwise
        val startColor = if (!hasFocus) -16715521 else -10193781
        // Start and end swap with focus, so each change fades from the old state's color to the
        // new one.
        val endColor = if (!hasFocus) -10193781 else -16715521
        // Cancelling the previous animator keeps an unfinished fade from overwriting the new color
        // on glowView.
        tintAnimator?.cancel()
        tintAnimator = ValueAnimator.ofArgb(startColor, endColor).apply {
            // Gaining focus fades over 200 ms and losing it over 160 ms.
            duration = if (hasFocus) 200L else 160L
            interpolator = this@NavItemFocusListener.interpolator
            addUpdateListener { anim ->
                val color = anim.getAnimatedValue() as Int
                glowView.setColorFilter(color)
            }
            start()
        }

        if (hasFocus) {
            val v = view
            v.setBackgroundResource(R.drawable.bg_nav_item_focused)
            val label = host.getString(R.string.nav_settings)
            callbacks.showTooltip(label, null, view)
        } else {
            val v = view
            // Resource 0 clears the background.
            v.setBackgroundResource(0)
            callbacks.hideTooltip()
        }
    }
}
