package app.player

import android.content.Context
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import app.tracks.Request
import java.util.Locale

class PlayerSettingsHelper(
    val playerView: PlayerView,
    val lifecycleOwner: () -> Unit,
    val trackChooser: Request,
    val liveScreen: ControllerHolder,
) {

    val context: Context get() = playerView.context
    /**
     * Index into both ASPECT lists; 0 is Fit.
     */
    var aspectIndex = 0

    /** The OSD's CC button: the next subtitle track, off after the last. */
    fun cycleCaptionMode() = PlayerClickListener(liveScreen.controller, 2).onClick(null)

    /** The OSD's audio button: the next audio track, wrapping. */
    fun nextAudioTrack() = PlayerClickListener(liveScreen.controller, 3).onClick(null)

    /** The OSD's aspect button: Fit, Fill, Stretch, Zoom in turn. */
    fun cycleAspectRatio() = PlayerClickListener(liveScreen.controller, 4).onClick(null)

    companion object {
        val ASPECT_LABELS = listOf("Fit", "Fill", "Stretch", "Zoom")
        /**
         * Must stay index-aligned with ASPECT_LABELS; "Stretch" maps to RESIZE_MODE_FIXED_WIDTH.
         */
        val ASPECT_MODES = listOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT,
            AspectRatioFrameLayout.RESIZE_MODE_FILL,
            AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH,
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM,
        )

        /**
         * Precedence: the track's own label, then the language name in the default locale, then a
         * one-based "Track n" (index 0 gives "Track 1").
         */
        fun languageLabel(language: String?, index: Int, trackLabel: String?): String {
            if (trackLabel != null) return trackLabel
            if (language != null) {
                return Locale(language).displayLanguage.replaceFirstChar { it.uppercase() }
            }
            return "Track ${index + 1}"
        }
    }
}
