/*
 * Shows an array of strings as plain list rows and appends a check mark to the row whose text
 * equals the selected value.
 */
package app.series

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class CheckableStringAdapter(
    context: Context,
    items: Array<String>,
    val selected: String?
) : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = (super.getView(position, convertView, parent) as TextView)
        val item = getItem(position)
        // A null selection never equals an item, so with nothing selected every row shows its bare
        // text.
        if (item == selected) view.text = item + " ✓" else view.text = item
        return view
    }
}
