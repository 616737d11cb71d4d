/*
 * Finds the poster card's views once, when the holder is built, and sets the card's focus scaling
 * in init.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.settings.ContentAdapter
import com.debridxtream.tv.R

/**
 * ViewHolder for the movies/series poster card.
 */
class PosterViewHolder(
    val adapter: ContentAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    val card: View = itemView.findViewById(R.id.poster_card)
    /**
     * Layouts without poster_art use the card itself as artView.
     */
    val artView: View = itemView.findViewById<View>(R.id.poster_art) ?: card
    /**
     * These lookups are assigned to non-null types, so a layout missing any of these ids fails
     * while the holder is constructed.
     */
    val posterImage: ImageView = itemView.findViewById(R.id.poster_image)
    val overlay: View = itemView.findViewById(R.id.poster_overlay)
    val qualityText: TextView = itemView.findViewById(R.id.poster_quality)
    val titleText: TextView = itemView.findViewById(R.id.poster_title)
    val yearText: TextView = itemView.findViewById(R.id.poster_year)
    val progressWrap: View = itemView.findViewById(R.id.poster_progress_wrap)
    val progressFill: View = itemView.findViewById(R.id.poster_progress_fill)

    /**
     * Pixels per dp, read once; e.g. 2.0 where 1 dp spans 2 pixels.
     */
    val density: Float = itemView.resources.displayMetrics.density

    init {
        // Scale the card on focus.
        FocusHighlight.applyFocusScale(card, 1.0f)
    }
}
