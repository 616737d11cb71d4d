package app.series

import android.view.View

/** Focuses [view] again after the key that moved it is handled (mode 0 the chip row, 1 the view above the categories). */
class RequestFocusRunnable(private val host: FocusRestorer, private val view: View, private val mode: Int) : Runnable {
    override fun run() {
        if (!view.isFocused) view.requestFocus()
    }
}
