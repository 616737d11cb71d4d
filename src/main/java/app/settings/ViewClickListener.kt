package app.settings

import android.view.View

/**
 * kind fixes the type of target. A mismatch throws ClassCastException on click. Kinds other than
 * 0, 3 and 9 (other screens and library copies) are ViewClickListener2's.
 */
internal class ViewClickListener(val target: Any?, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> (target as DeferredAction).invoke()
            // A null target is allowed and makes the click a no-op.
            3 -> (target as (() -> Unit)?)?.invoke()
            9 -> (target as DeferredAction).invoke()
        }
    }
}
