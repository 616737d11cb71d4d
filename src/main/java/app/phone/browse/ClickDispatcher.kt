package app.phone.browse

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog as OptionsBottomSheet

/**
 * The phone browse's role of the multi-role app.dispatch.ClickDispatcher (kind 16, moved here): a
 * card's click hands its item to the adapter's click callback; and kind 19 (Apply of the filter sheet).
 */
class ClickDispatcher(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            16 -> (target as PhoneBrowseAdapter).let { adapter ->
                val item = payload as PhoneBrowseItem
                adapter.onItemClick(item)
            }
            19 -> (target as FilterController).let { filter ->
                val sheet = payload as OptionsBottomSheet
                // The current selection is applied before the sheet closes.
                filter.onChange(filter.selection)
                sheet.dismiss()
            }
        }
    }
}
