package app.settings

import androidx.appcompat.app.AlertDialog

/**
 * Deferred action whose behaviour is selected by [functionId]; the meaning of
 * [first], [second] and [third] depends on that selector. Id 0 is the digit PIN dialog's confirm;
 * the others are DeferredAction2's.
 */
class DeferredAction(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val functionId: Int,
) : () -> Unit {
    override fun invoke() {
        when (functionId) {
            0 -> {
                val fragment = first as DetailFragment
                val manager = second as AlertDialog
                @Suppress("UNCHECKED_CAST")
                val callback = third as (String) -> Unit
                // Does nothing unless the fragment is ready. The second readiness check passes an
                // empty string if the fragment stopped being ready after the dismiss. Selection
                // digits are joined with no separator, e.g. [1, 2, 3] becomes "123".
                if (fragment.isReady()) {
                    manager.dismiss()
                    callback(if (!fragment.isReady()) "" else (fragment.selection as IntArray).joinToString(""))
                }
            }
        }
    }
}
