/*
 * Mode 0 hands each child attached to the recycler to a RecyclerFocusTask; any other mode gives
 * each attached child a DpadKeyListener and removes it again on detach.
 */
package app.player

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.series.DpadKeyListener
import app.series.FocusRestorer

class ViewAttachListener(val target: Any, val mode: Int) : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(view: View) {
        val target = this.target
        when (mode) {
            0 -> {
                val browser = target as EpisodeBrowserController
                // Posting runs the task later on the view's thread rather than during attachment.
                view.post(RecyclerFocusTask(browser, 3))
            }
            else -> view.setOnKeyListener(DpadKeyListener(target as FocusRestorer, view, 2))
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {
        when (mode) {
            0 -> Unit
            else -> view.setOnKeyListener(null)
        }
    }
}
