/*
 * Fades the player overlay in and out according to an injected visibility predicate, and
 * auto-hides it six seconds after it is unpinned. setPinned and hideImmediately update mode and
 * pinned, reapply visibility and reschedule or cancel the shared delayed hideRunnable.
 */
package app.player

import android.os.Handler
import android.view.View
import app.dispatch.DispatchTask

/**
 * Visibility state for the player overlay: fades it in and out and hides it
 * again after a delay unless it is pinned.
 */
class OverlayVisibilityController(
    val handler: Handler,
    val overlayHolder: DependencyFactory,
    val timeBarHolder: DependencyFactory,
    val visibilityPredicate: DependencyFactory,
) {
    var mode: HomeState = HomeState.HIDDEN
    var pinned = false
    val hideRunnable = DispatchTask(this, 9)

    fun applyVisibility() {
        // The predicate's result is cast to Boolean, so it must return one.
        val visible = visibilityPredicate.invoke() as Boolean
        val overlay = overlayHolder.host.overlayView ?: return
        if (visible) {
            // Fading in starts from alpha 0 only when the overlay is not already visible, so
            // repeated calls do not restart the fade.
            if (overlay.visibility != View.VISIBLE) {
                overlay.alpha = 0f
                overlay.visibility = View.VISIBLE
                overlay.animate().alpha(1f).setDuration(160L).start()
            }
        } else if (overlay.visibility == View.VISIBLE) {
            // Fading out takes 140 ms; ViewFadeEndAction runs on the overlay once the fade ends.
            overlay.animate().alpha(0f).setDuration(140L).withEndAction(ViewFadeEndAction(overlay, 0)).start()
        }
    }

    fun setPinned(value: Boolean) {
        // Any pin change switches the mode to COMPACT. Unpinning also schedules hideRunnable 6,000
        // ms later, replacing any earlier schedule.
        mode = HomeState.COMPACT
        pinned = value
        applyVisibility()
        handler.removeCallbacks(hideRunnable)
        if (!value) handler.postDelayed(hideRunnable, 6000L)
    }

    fun isActive(): Boolean {
        return pinned && mode != HomeState.HIDDEN
    }

    /**
     * Cancels the pending auto-hide before resetting the state, so the delayed runnable cannot
     * fire afterwards.
     */
    fun hideImmediately() {
        handler.removeCallbacks(hideRunnable)
        pinned = false
        mode = HomeState.HIDDEN
        applyVisibility()
    }
}
