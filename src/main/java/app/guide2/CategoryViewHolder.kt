/*
 * Holds the name and count text views of one category row, found once by id, alongside the
 * CategorySheetAdapter it belongs to.
 */
package app.guide2

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R

class CategoryViewHolder(
    private val adapter: CategorySheetAdapter,
    view: View,
) : RecyclerView.ViewHolder(view) {
    val nameView: TextView = view.findViewById(R.id.phone_cat_name)
    val countView: TextView = view.findViewById(R.id.phone_cat_count)
}
