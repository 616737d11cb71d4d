package app.series

import android.view.View

/**
 * kind decides which type target is cast to. A kind that does not match target throws
 * ClassCastException when run. Kind 0: the series detail's resume bar set to [value] percent of its
 * track. The other kinds are DeferredViewAction2.
 */
class DeferredViewAction(
    private val target: Any,
    private val value: Int,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                val obj = target as DetailController
                val view = obj.resumeTrigger
                // Leaves the width unchanged if the parent is not a View.
                val parent = view.parent as? View ?: return
                val lp = view.layoutParams
                // value is a percentage of the parent width, e.g. parent 800 px at 25 gives 200
                // px.
                lp.width = (parent.width * value / 100f).toInt()
                view.layoutParams = lp
            }
            // Kinds 1 and up (sources sheet, buttons, poster cards, search bar, library copies) are DeferredViewAction2.
        }
    }
}
