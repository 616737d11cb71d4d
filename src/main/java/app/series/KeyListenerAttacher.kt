/*
 * Installs a DpadKeyListener on each child view as the RecyclerView attaches it, passing the
 * owner, that view and kind 0 or 1, and removes the listener again when the child detaches.
 */
package app.series

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class KeyListenerAttacher(
    private val owner: FocusRestorer,
    private val kind: Int  // 0 or 1: kind passed to DpadKeyListener
) : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewAttachedToWindow(view: View) {
        // Any kind other than 0 builds the listener with kind 1.
        when (kind) {
            0 -> {
                view.setOnKeyListener(DpadKeyListener(owner, view, 0))
            }
            else -> {
                view.setOnKeyListener(DpadKeyListener(owner, view, 1))
            }
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {
        // Both branches clear the listener, so detaching behaves the same for every kind.
        when (kind) {
            0 -> {
                view.setOnKeyListener(null)
            }
            else -> {
                view.setOnKeyListener(null)
            }
        }
    }
}
