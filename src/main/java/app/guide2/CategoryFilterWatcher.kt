/*
 * Narrows a category sheet's list to the categories whose names contain the typed text, ignoring
 * case; only the after-change hook does any work.
 */
package app.guide2

import android.text.Editable
import android.text.TextWatcher
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory

class CategoryFilterWatcher(
    private val adapter: CategorySheetAdapter,
    private val categories: List<XtreamCategory>,
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Whitespace-only input trims to empty and brings back the full list. A null category name
        // never matches, so " spo " keeps "Sports" but drops unnamed rows.
        val query = s?.toString()?.trim() ?: ""
        val filtered =
            if (query.isEmpty()) {
                categories
            } else {
                categories.filter { cat ->
                    cat.category_name?.contains(query, ignoreCase = true) == true
                }
            }
        adapter.items = filtered
        adapter.notifyDataSetChanged()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
}
