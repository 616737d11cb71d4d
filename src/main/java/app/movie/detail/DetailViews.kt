/*
 * Holds the detail screen's cast, rating-badge, age-rating, metadata and similar-row views with
 * their two adapters; SimilarMoviesLoader fills similarAdapter and reveals layoutSimilarRow.
 */
package app.movie.detail

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

internal data class DetailViews(
    val castAdapter: CastListAdapter,
    val tvCastTitle: TextView,
    val rvCast: RecyclerView,
    val tvImdbRating: TextView,
    val badgeImdb: View,
    val tvRtRating: TextView,
    val badgeRt: View,
    val tvAgeRating: TextView,
    val layoutMetadataRow: View,
    val similarAdapter: SimilarAdapter,
    val layoutSimilarRow: View,
)
