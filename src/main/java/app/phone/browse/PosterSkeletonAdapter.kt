/*
 * Shows nine placeholder poster cards while enabled and none otherwise. The width of each card's
 * second line varies, so the placeholders are not uniform.
 */
package app.phone.browse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R

class PosterSkeletonAdapter : RecyclerView.Adapter<CategoryRow>() {

    /**
     * A plain field with no notification: callers must tell the adapter the data changed before
     * getItemCount takes effect.
     */
    var enabled: Boolean = false

    override fun getItemCount(): Int = if (enabled) 9 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryRow {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_phone_poster_skeleton, parent, false)
        return CategoryRow(view)
    }

    override fun onBindViewHolder(holder: CategoryRow, position: Int) {
        val itemView = holder.itemView
        val line2 = itemView.findViewById<View>(R.id.phone_sk_line2)
        val lp = line2.layoutParams
        val density = itemView.resources.displayMetrics.density
        // Widths cycle by position: position 10 maps to index 1, which is 44dp, or 88px at density
        // 2.0.
        lp.width = (SKELETON_WIDTHS[position % SKELETON_WIDTHS.size] * density).toInt()
        line2.layoutParams = lp
    }

    companion object {
        // Widths in dp of the second skeleton line, cycled by position
        val SKELETON_WIDTHS = listOf(60, 44, 72, 52, 66, 38, 58, 70, 48)
    }
}
