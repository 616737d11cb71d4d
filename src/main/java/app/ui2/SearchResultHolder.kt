/*
 * Looks up each child view of a search result card by id once, when the holder is created, so
 * binding can reuse the references.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.debridxtream.tv.R
import androidx.recyclerview.widget.RecyclerView

class SearchResultHolder(view: View) : RecyclerView.ViewHolder(view) {
    val card: View = view.findViewById(R.id.sr_card)
    val image: ImageView = view.findViewById(R.id.sr_image)
    val overlay: View = view.findViewById(R.id.sr_overlay)
    val typeView: TextView = view.findViewById(R.id.sr_type)
    val liveView: View = view.findViewById(R.id.sr_live)
    val titleView: TextView = view.findViewById(R.id.sr_title)
    val metaView: TextView = view.findViewById(R.id.sr_meta)
    /**
     * Pixels per dp of this view's display, read once at construction.
     */
    val density: Float = view.resources.displayMetrics.density
}
