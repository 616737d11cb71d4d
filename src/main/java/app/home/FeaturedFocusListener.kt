/*
 * Drives a featured card's focus effects: it scales the card, raises it above its neighbours and
 * reports the selection with its position. On D-pad layouts it also hides the info bubble and
 * schedules an ActionRunnable to run 450 ms later. The runnable is kept in the holder's
 * pendingHide, so any later focus change can cancel it.
 */
package app.home

import android.view.View
import app.media.FocusAnimations
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem

class FeaturedFocusListener(
    private val onSelected: (Int, FeaturedItem) -> Unit,
    private val position: Int,
    private val item: FeaturedItem,
    private val holder: RankedCardViewHolder,
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        val bubble = holder.infoBubble
        val next = holder.itemView
        FocusAnimations.animateFocus(view, hasFocus, 1.06f)
        if (hasFocus) {
            // A higher z draws the scaled card over its neighbours.
            view.z = 20.0f
            onSelected(position, item)
            if (next.resources.getBoolean(R.bool.ui_uses_dpad_focus) && bubble != null) {
                // Clears a runnable left from an earlier focus, so at most one is pending per
                // holder.
                holder.pendingHide?.let { next.removeCallbacks(it) }
                holder.pendingHide = null
                bubble.let {
                    it.animate().cancel()
                    it.visibility = View.GONE
                }
                val nextRunnable = ActionRunnable(22, holder, bubble)
                holder.pendingHide = nextRunnable
                next.postDelayed(nextRunnable, 450L)
            }
        } else {
            view.z = 0.0f
            // Cancelling here keeps the delayed runnable from firing after focus has moved away.
            holder.pendingHide?.let { next.removeCallbacks(it) }
            holder.pendingHide = null
            bubble?.let {
                it.animate().cancel()
                it.visibility = View.GONE
            }
        }
    }
}
