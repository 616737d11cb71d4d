package app.player

import kotlin.math.abs
import kotlin.math.roundToInt

/** How well a display refresh rate suits a video frame rate. */
object FrameRateMatcher {
    /**
     * 0 when [refreshRate] is a whole multiple of [fps] (24 fps on 48 Hz), growing as it falls
     * between multiples (24 fps on 60 Hz gives 0.5).
     */
    fun mismatch(fps: Float, refreshRate: Float): Float {
        val ratio = refreshRate / fps
        val whole = ratio.roundToInt().coerceAtLeast(1)
        return abs(ratio - whole)
    }
}
