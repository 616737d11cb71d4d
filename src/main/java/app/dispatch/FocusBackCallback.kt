package app.dispatch

import android.view.View
import androidx.activity.OnBackPressedCallback

/**
 * Back press on the search screen: while focus is inside the results list, moves it back to the last
 * focused key (or the keys box); otherwise disables itself and passes the back press on.
 */
class FocusBackCallback(
    val root: View,
    val screen: SearchFragment,
) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        val self = screen
        var cur: View? = root.findFocus()
        var consumed = false
        if (cur != null) {
            val rv = self.resultsRv
            // This walks up the parents of the focused view. Back is consumed only when resultsRv
            // is that view or one of its ancestors.
            while (cur != null) {
                if (cur == rv) { consumed = true; break }
                cur = cur.parent as? View
            }
        }
        if (consumed) {
            (self.lastFocusedKey ?: self.keysBox).requestFocus()
        } else {
            // The callback is disabled before the press is passed on, so it is not dispatched back
            // here.
            isEnabled = false
            self.requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }
}
