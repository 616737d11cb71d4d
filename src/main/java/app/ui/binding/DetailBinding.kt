package app.ui.binding

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/** The views of layout fragment_series_detail_v2 that the v2 series screen and its controllers use. */
class DetailBinding(
    val root: ConstraintLayout,
    val badgeImdb: LinearLayout,
    val badgeRt: LinearLayout,
    val btnFavorite: ImageButton,
    val btnPlay: AppCompatButton,
    val btnSeasonSelector: AppCompatButton,
    val btnTrailer: AppCompatButton,
    val chipContainer: TextView,
    val chipLanguage: TextView,
    val chipQuality: TextView,
    val ivBackdrop: ImageView,
    val layoutCast: LinearLayout,
    val layoutCredits: LinearLayout,
    val layoutDirector: LinearLayout,
    val layoutHintBar: LinearLayout,
    val layoutRating: LinearLayout,
    val layoutSkeleton: View,
    val layoutSummary: LinearLayout,
    val layoutToast: LinearLayout,
    val llEpisodesLoading: LinearLayout,
    val panelStreams: LinearLayout,
    val pbLoadingCentral: ProgressBar,
    val pbStreams: ProgressBar,
    val rvCast: RecyclerView,
    val rvEpisodes: RecyclerView,
    val rvStreams: RecyclerView,
    val tvAgeRating: TextView,
    val tvDirector: TextView,
    val tvDot1: TextView,
    val tvDot2: TextView,
    val tvEmptyEpisodes: TextView,
    val tvEpisodeLabel: TextView,
    val tvGenre: TextView,
    val tvImdbRating: TextView,
    val tvNoStreams: TextView,
    val tvPlot: TextView,
    val tvRatingPercentage: TextView,
    val tvRtRating: TextView,
    val tvRuntime: TextView,
    val tvScanLine: TextView,
    val tvSeasonEpisodeCount: TextView,
    val tvSeasonProgress: TextView,
    val tvSummary: TextView,
    val tvTitle: TextView,
    val tvToast: TextView,
    val tvYear: TextView,
    val viewScrim: View,
)
