package app.series

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView

/**
 * Bundle of the Series Detail screen's views.
 */
data class Views(
    val rvSeasons: RecyclerView,
    val rvEpisodes: RecyclerView,
    val tvEmptyEpisodes: TextView,
    val btnWatchNow: AppCompatButton,
    val btnSeasonSelector: AppCompatButton,
    val tvSeasonProgress: TextView,
    val tvSeasonEpisodeCount: TextView,
    val layoutResume: LinearLayout,
    val tvResumeLabel: TextView,
    val tvResumeRight: TextView,
    val vResumeProgress: View,
    val tvResumeEpTitle: TextView,
)
