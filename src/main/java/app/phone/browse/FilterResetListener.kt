/*
 * Holds two listeners that act on a shared FilterController. The reset button replaces its
 * selection and redraws the sheet from it. The dismiss hook stops the count job the controller may
 * still be running.
 */
package app.phone.browse

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout

/** Reset of the filter sheet: clears the sheet's selection and rebinds its chips and count. */
class FilterResetListener(
    private val context: Context,
    private val inflater: LayoutInflater,
    private val root: View,
    private val label: TextView,
    private val btnClear: TextView,
    private val countView: TextView,
    private val qualityContainer: FlexboxLayout,
    private val languageContainer: FlexboxLayout,
    private val controller: FilterController,
    private val languages: ArrayList<String>,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The fresh Selection must be set before bindFilters, which redraws the chips, label and
        // count from the controller.
        controller.selection = Selection()
        FilterController.bindFilters(context, inflater, root, label, btnClear, countView, qualityContainer, languageContainer, controller, languages)
    }
}

/** The filter sheet closed: its pending count stops. */
class FilterDismissListener(private val controller: FilterController, private val kind: Int) : android.content.DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: android.content.DialogInterface?) {
        // This keeps a count started while the sheet was open from finishing after it closes. A
        // null job is skipped.
        controller.pendingJob?.cancel()
    }
}
