/*
 * Passes a category checkbox change and the category's id to the adapter's toggle callback;
 * nothing happens for a category whose id is null.
 */
package app.settings

import android.widget.CompoundButton
import com.renvalor.debridxtreamiptv.data.model.XtreamCategory

internal class CategoryCheckListener(val category: XtreamCategory, val handler:
    CategoryListAdapter) :
    CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
    category.category_id?.let { (handler.data as CategoryToggleListener).invoke(it, isChecked) }
  }
}
