package app.series

import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import repository.Stream

class SeriesPlaybackCallback(
    private val activity: SeriesDetailActivity,
    private val kind: Int  // 0: stream playback (kind 1, the launched playback task, is SeriesPlaybackCallback2)
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                val selectedStream = p1 as Stream
                val target = p2 as EpisodeItem
                activity.seriesDebridPlayback.playStream(selectedStream, target)
            }
            // The launched playback task (kind 1) is split out as SeriesPlaybackCallback2.
        }
    }
}
