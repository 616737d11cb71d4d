/*
 * Holds one sidebar row's icon, title and selection indicator, the adapter the row belongs to, and
 * an interpolator that SidebarFocusListener uses for the row's color fades.
 */
package app.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

class SidebarViewHolder(val adapter: SidebarAdapter, view: View) : RecyclerView.ViewHolder(view) {
    val iconView: ImageView = view.findViewById(R.id.iv_icon)
    val titleView: TextView = view.findViewById(R.id.tv_title)
    val selectionIndicator: View = view.findViewById(R.id.view_selection_indicator)
    val interpolator = FastOutSlowInInterpolator()
}
