package app.guide

import app.ui.binding.GuideBinding
import java.text.SimpleDateFormat
import java.util.Locale

/** Binds the focused channel's programme into the guide's details panel. */
class ProgramRowBinder(val target: LiveTvGuideFragment, val binding: GuideBinding) {
    val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /** Fills the progress track to [fraction] of its width. */
    fun fillProgress(fraction: Float) {
        val params = binding.progressFill.layoutParams
        params.width = (binding.progressTrack.width * fraction).toInt()
        binding.progressFill.layoutParams = params
    }
}
