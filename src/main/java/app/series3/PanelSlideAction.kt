package app.series3

import android.view.View

/** Kind 0 ends the streams panel's slide-out (hidden, back in place); any other kind slides it in from its width. */
class PanelSlideAction(private val panel: View, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 0) {
            panel.visibility = View.GONE
            panel.translationX = 0f
        } else {
            panel.translationX = panel.width.toFloat()
            panel.animate().translationX(0f).setDuration(200L).start()
        }
    }
}
