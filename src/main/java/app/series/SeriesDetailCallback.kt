/*
 * Routes one-argument callbacks to SeriesDetailActivity by kind. Kind 0 plays the argument as an
 * EpisodeItem, kind 2 launches it as an Intent through the activity's launcher, and kind 1 or any
 * other kind treats it as a Boolean loading flag.
 */
package app.series

import android.content.Intent
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity

class SeriesDetailCallback(
    private val activity: SeriesDetailActivity,
    private val kind: Int  // 0: play episode, 2: launch intent, otherwise: set loading
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // Each cast throws ClassCastException if the argument's type doesn't match the
                // kind.
                val ep = p1 as EpisodeItem
                activity.seriesDebridPlayback.playEpisode(ep)
            }
            1 -> {
                val loading = p1 as Boolean
                activity.setLoading(loading)
            }
            2 -> {
                val intent = p1 as Intent
                activity.launcher.launch(intent, null)
            }
            else -> {
                val loading = p1 as Boolean
                activity.setLoading(loading)
            }
        }
    }
}
