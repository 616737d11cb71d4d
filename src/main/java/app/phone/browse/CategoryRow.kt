package app.phone.browse

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holder of one placeholder poster of the browse grid's skeleton.
 */
class CategoryRow(view: View) : RecyclerView.ViewHolder(view)
