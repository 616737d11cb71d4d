package app.phone.categories

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.labels.CategoryNames
import app.phone.browse.BrowseCallback
import app.phone.browse.MultiClickListener
import com.debridxtream.tv.R
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The phone browse's category sheet: its list of categories. */
object ClampUtil {
    /**
     * Lists the categories whose names hold [filter] (all for an empty one) with their title counts,
     * the selected one lit; a row hands its category to [callback] and closes [sheet].
     */
    fun bindCategoryList(
        categories: List<XtreamCategory>, matches: TextView, empty: TextView, context: Context, list: LinearLayout,
        inflater: LayoutInflater, selectedId: String?, counts: Map<String, Int>, callback: BrowseCallback,
        sheet: BottomSheetDialog, filter: String,
    ) {
        val shown = categories.filter { CategoryNames.displayName(context, it).contains(filter.trim(), ignoreCase = true) }
        matches.text = if (filter.isBlank()) "" else shown.size.toString()
        empty.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
        list.removeAllViews()
        for (category in shown) {
            val row = inflater.inflate(R.layout.item_phone_category_row, list, false)
            row.findViewById<TextView>(R.id.phone_cat_name).apply {
                text = CategoryNames.displayName(context, category)
                setTextColor(ContextCompat.getColor(context, if (category.category_id == selectedId) R.color.phone_cyan else R.color.phone_text_primary))
            }
            row.findViewById<TextView>(R.id.phone_cat_count).text = counts[category.category_id]?.toString().orEmpty()
            row.setOnClickListener(MultiClickListener(callback, category, sheet, 5))
            list.addView(row)
        }
    }
}
