/*
 * Redraws the category sheet's list on each edit of its search field. afterTextChanged passes the
 * constructor's categories, views, selection, counts, callback and sheet to
 * ClampUtil.bindCategoryList unchanged, with the field's current text as the filter, and that call
 * filters and rebuilds the rows.
 */
package app.phone.browse

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.phone.categories.ClampUtil
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The category sheet's search field: each change lists the categories whose names hold the text. */
class SeriesDetailViewModelV2(
    private val categories: List<XtreamCategory>,
    private val matches: TextView,
    private val empty: TextView,
    private val context: Context,
    private val list: LinearLayout,
    private val inflater: LayoutInflater,
    private val selectedId: String?,
    private val counts: Map<String, Int>,
    private val callback: BrowseCallback,
    private val sheet: BottomSheetDialog,
) : TextWatcher {
    /**
     * Left empty, so the list is rebuilt only after an edit has been applied.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // A null Editable becomes an empty filter, which lists every category and blanks the match
        // count.
        ClampUtil.bindCategoryList(categories, matches, empty, context, list, inflater, selectedId, counts, callback, sheet, s?.toString().orEmpty())
    }
}
