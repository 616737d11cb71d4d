/*
 * Routes a view's focus change to SearchBar by type: 0 group chips, 1 keys, any other value action
 * buttons, each casting the view to TextView.
 */
package app.ui2

import android.view.View
import android.widget.TextView

class KeyboardFocusListener(
    private val owner: SearchBar,
    private val type: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        when (type) {
            0 -> owner.onGroupFocusChanged(v as TextView, hasFocus)
            1 -> owner.updateKeyFocus(v as TextView, hasFocus)
            else -> owner.onActionFocusChanged(v as TextView, hasFocus)
        }
    }
}
