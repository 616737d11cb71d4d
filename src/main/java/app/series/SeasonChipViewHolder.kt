/*
 * Holds a season chip row and the ContentListAdapter that binds it; the name TextView is looked up
 * once, at creation.
 */
package app.series

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.debridxtream.tv.R

/** Season chip view holder. */
class SeasonChipViewHolder(
        val adapter: ContentListAdapter,
        itemView: View,
) : RecyclerView.ViewHolder(itemView) {
    val seasonName: TextView = itemView.findViewById(R.id.tv_season_name)
}
