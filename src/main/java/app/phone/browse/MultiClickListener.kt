package app.phone.browse

import android.view.View
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * The phone browse's roles of the multi-role app.flow2.MultiClickListener (kinds 4 and 5, moved
 * here): a row of the sort sheet or of the category sheet hands its key on and closes the sheet.
 */
class MultiClickListener(
    private val target: Any?,
    private val extra: Any?,
    private val payload: Any?,
    private val kind: Int
) : View.OnClickListener {

    /**
     * Same listener with the arguments in a different order. Here payload must be a String.
     */
    constructor(kind: Int, target: Any?, extra: Any?, payload: String) : this(target, extra, payload, kind)

    override fun onClick(view: View) {
        val s = ""
        when (kind) {
            4 -> {
                val callback = target as BrowseCallback
                val filter = payload as String
                val sheet = extra as BottomSheetDialog
                callback.invoke(filter)
                sheet.dismiss()
            }
            5 -> {
                val callback = target as BrowseCallback
                val category = extra as XtreamCategory
                val sheet = payload as BottomSheetDialog
                // A category without an id passes an empty string instead of skipping the
                // callback.
                callback.invoke(category.category_id ?: s)
                sheet.dismiss()
            }
        }
    }
}
