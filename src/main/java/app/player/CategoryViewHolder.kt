/*
 * Holds one category row's views, each looked up by id once when the holder is created, so binding
 * code can set them without repeated findViewById calls.
 */
package app.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R
import com.google.android.material.imageview.ShapeableImageView

/**
 * Keeps the given SurfCategoryAdapter next to the row's views.
 */
class CategoryViewHolder(
    val adapter: SurfCategoryAdapter,
    view: View,
) : RecyclerView.ViewHolder(view) {
    val accentView: View = view.findViewById(R.id.cat_accent)
    val flagImage: ShapeableImageView = view.findViewById(R.id.cat_flag)
    val abbrText: TextView = view.findViewById(R.id.cat_abbr)
    val nameText: TextView = view.findViewById(R.id.cat_name)
    val countText: TextView = view.findViewById(R.id.cat_count)
    val chevronImage: ImageView = view.findViewById(R.id.cat_chevron)
}
