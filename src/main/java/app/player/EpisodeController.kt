package app.player

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/** The views of layout item_episode_cin (an episode row of the v2 series screen). */
class EpisodeController(
    val root: FrameLayout,
    val ivEpisodeThumb: ImageView,
    val ivPlayIcon: ImageView,
    val ivWatchedIndicator: ImageView,
    val layoutProgress: FrameLayout,
    val tvDuration: TextView,
    val tvEpisodeNumber: TextView,
    val tvSubtitle: TextView,
    val tvTitle: TextView,
    val vBadgeBg: View,
    val vProgressFill: View,
)
