/*
 * Holds the v2 movie detail's views as constructor properties, so screen code reaches each view by
 * field instead of looking it up, and the class does no work of its own. The three properties at
 * the end keep no state: each getter returns an existing field under a second name, so both names
 * always give the same view object.
 */
package app.ui.binding

import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/** The views of the v2 movie detail (layout `fragment_movie_detail_v2`), in the order its fragment hands them in. */
class MovieDetailBinding(
    val root: ConstraintLayout,
    val badgeImdb: LinearLayout,
    val badgeRt: LinearLayout,
    val btnBack: ImageButton,
    val btnFavorite: ImageButton,
    val btnMarkWatched: AppCompatButton,
    val btnPlay: AppCompatButton,
    val btnTrailer: AppCompatButton,
    val headerSimilar: TextView,
    val ivBackdrop: ImageView,
    val layoutDirector: LinearLayout,
    val layoutResumeBar: LinearLayout,
    val layoutSimilarRow: LinearLayout,
    val pbLoadingCentral: ProgressBar,
    val pbResume: ProgressBar,
    val rvCast: RecyclerView,
    val rvSimilar: RecyclerView,
    val tvAgeRating: TextView,
    val tvBackHint: TextView,
    val tvCastTitle: TextView,
    val tvContentType: TextView,
    val tvDirector: TextView,
    val tvDuration: TextView,
    val tvGenre: TextView,
    val tvImdbRating: TextView,
    val tvPlot: TextView,
    val tvRating: TextView,
    val tvResumeElapsed: TextView,
    val tvResumeRemaining: TextView,
    val tvRtRating: TextView,
    val tvTitle: TextView,
    val tvWatchedBadge: TextView,
    val tvYear: TextView,
) {
    // The names the watched-state collector (SwitchingCollector 0) reads them by.
    val watchedBadge get() = tvWatchedBadge
    /**
     * Same object as btnMarkWatched, so text, visibility or a click listener set through either
     * name lands on the one button.
     */
    val markWatchedButton get() = btnMarkWatched
    /**
     * Reads tvDuration on each access; no separate text view stands behind this name.
     */
    val durationText get() = tvDuration
}
