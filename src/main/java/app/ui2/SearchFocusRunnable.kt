package app.ui2

import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.content.ContextCompat

/**
 * The search panel's focus steps (those roles of `app.dispatch3.DispatchRunnable`, moved): 11 shows
 * the soft keyboard for a text field, 12 focuses the search bar's first key.
 */
class SearchFocusRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            11 -> {
                val editText = target as EditText
                // The call is skipped if the service is unavailable.
                ContextCompat.getSystemService(editText.context, InputMethodManager::class.java)
                    ?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            }
            12 -> {
                val searchBar = target as SearchBar
                (searchBar.focusTarget ?: searchBar.fallbackFocus).requestFocus()
            }
        }
    }
}
