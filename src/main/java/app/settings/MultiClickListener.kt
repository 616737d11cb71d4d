package app.settings

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The settings screen's role of the multi-role app.flow2.MultiClickListener (kind 3, moved here):
 * Done of the home-rows picker closes the sheet and hands the chosen ids on.
 */
class MultiClickListener(
    private val target: Any?,
    private val extra: Any?,
    private val payload: Any?,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            3 -> {
                val sheet = target as BottomSheetDialog
                val selectHost = extra as SwitchDispatch
                @Suppress("UNCHECKED_CAST")
                val selected = payload as Set<String>
                // The sheet closes before the selected set is handed on. In kind 4 the callback
                // runs first and the sheet closes after.
                sheet.dismiss()
                selectHost.invoke(selected)
            }
        }
    }
}
