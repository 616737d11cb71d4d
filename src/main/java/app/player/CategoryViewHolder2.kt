/*
 * Holds the views of one sidebar category row and restyles them by focus and selection state. It
 * keeps a reference to a category adapter. applyHighlight sets the background, the text colours
 * and the weight of the name each time it is called. A caller therefore has to call it again
 * whenever the row's focus or selection changes.
 */
package app.player

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.debridxtream.tv.R

class CategoryViewHolder2(
    val adapter: app.browser.CategoryAdapter,
    itemView: View,
) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
    val categoryName: TextView = itemView.findViewById(R.id.tv_category_name)
    val categoryCode: TextView = itemView.findViewById(R.id.tv_category_code)
    val activeIndicator: View = itemView.findViewById(R.id.v_active_indicator)

    /**
     * Focus wins over selection, so a row that is both focused and selected gets the focused glass
     * background. The code is tinted cyan and the name dimmed only when the row is neither focused
     * nor selected.
     */
    fun applyHighlight(focused: Boolean, selected: Boolean) {
        val code = this.categoryCode
        val name = this.categoryName
        val view = this.itemView
        when {
            focused -> {
                view.setBackgroundResource(R.drawable.bg_sidebar_item_focused_glass)
                name.setTextColor(view.context.getColor(R.color.white))
                code.setTextColor(view.context.getColor(R.color.white))
                // Style 1 is bold, and the else branch resets the name to style 0, normal, so a
                // recycled row does not keep its bold text.
                name.setTypeface(null as Typeface?, 1)
            }
            selected -> {
                view.setBackgroundResource(R.color.sidebar_emerald_soft_bg)
                name.setTextColor(view.context.getColor(R.color.white))
                code.setTextColor(view.context.getColor(R.color.white))
                name.setTypeface(null as Typeface?, 1)
            }
            else -> {
                view.setBackgroundResource(android.R.color.transparent)
                name.setTextColor(view.context.getColor(R.color.white_opacity_70))
                code.setTextColor(view.context.getColor(R.color.brand_cyan))
                name.setTypeface(null as Typeface?, 0)
            }
        }
    }
}
