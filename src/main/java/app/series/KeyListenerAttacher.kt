package app.series

import android.view.View
import app.list.ViewAttachListener

class KeyListenerAttacher(
    private val owner: FocusRestorer,
    private val kind: Int  // 0 or 1: kind passed to DpadKeyListener
) : ViewAttachListener {
    override fun attach(view: View) {
        when (kind) {
            0 -> {
                view.setOnKeyListener(DpadKeyListener(owner, view, 0))
            }
            else -> {
                view.setOnKeyListener(DpadKeyListener(owner, view, 1))
            }
        }
    }

    /**
     * Every kind clears the listener on detach, so the view stops holding the DpadKeyListener and
     * its owner.
     */
    override fun detach(view: View) {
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
