/*
 * Puts three two-argument operations behind one function type, chosen by kind: kinds 0 and 1 add
 * two numbers and clamp the sum, and any other kind asks the receiver, cast to
 * SeriesEpisodeRepository, for a stream URL.
 */
package app.filter

import app.series2.SeriesEpisodeRepository

class AdjustmentFunctionAdapter(
    private val kind: Int,
    private val receiver: Any
) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val current = (p1 as Number).toInt()
                val delta: Int = (p2 as Number).toInt()
                // Clamped to -300..300, so 280 plus 50 gives 300.
                return (current + delta).coerceIn(-300, 300)
            }
            1 -> {
                val current = (p1 as Number).toInt()
                val delta: Int = (p2 as Number).toInt()
                return (current + delta).coerceIn(-300, 300)
            }
            else -> {
                val sourceName = p1 as String
                val value = p2 as String?
                return (receiver as SeriesEpisodeRepository).getStreamUrl(sourceName, value)
            }
        }
    }
}
