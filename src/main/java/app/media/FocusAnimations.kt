package app.media

import android.view.View

/**
 * Focus zoom for cards: a focused view grows to the given scale, an unfocused one returns to 1.
 */
object FocusAnimations {
    fun animateFocus(view: View, hasFocus: Boolean, scale: Float) {
        val target = if (hasFocus) scale else 1.0f
        view.animate().cancel()
        view.animate().scaleX(target).scaleY(target).setDuration(150L).start()
    }
}
