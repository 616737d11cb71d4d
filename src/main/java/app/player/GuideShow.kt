/*
 * Immutable data class; equality, hashing and copy come from its six constructor fields.
 */
package app.player

data class GuideShow(
    @JvmField val title: String,
    @JvmField val timeLabel: String,
    @JvmField val leftFrac: Float,
    @JvmField val widthFrac: Float,
    @JvmField val isCurrent: Boolean,
    @JvmField val isFiller: Boolean,
)
