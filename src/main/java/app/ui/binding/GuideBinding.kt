package app.ui.binding

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.ui.PlayerView
import com.renvalor.debridxtreamiptv.ui.live.guide.EpgGridView

/** The views of `fragment_live_tv_guide` that the TV guide uses. */
class GuideBinding(
    val root: FrameLayout,
    val btnJumpNow: Button,
    val btnPrimary: Button,
    val chipHighlight: View,
    val chipsContainer: LinearLayout,
    val chipsScroll: HorizontalScrollView,
    val dayTabs: LinearLayout,
    val empty: TextView,
    val epgGrid: EpgGridView,
    val fullscreenContainer: FrameLayout,
    val fullscreenCover: ImageView,
    val loading: ProgressBar,
    val previewPlayerView: PlayerView,
    val previewTile: FrameLayout,
    val progressFill: View,
    val progressTrack: FrameLayout,
    val tvBadgeLive: TextView,
    val tvBadgeQuality: TextView,
    val tvChannelCount: TextView,
    val tvClock: TextView,
    val tvDesc: TextView,
    val tvMeta: TextView,
    val tvStatus: TextView,
    val tvTileInitials: TextView,
    val tvTileName: TextView,
    val tvTitle: TextView,
)
