package app.series

import androidx.lifecycle.lifecycleScope
import app.flow.MultiTaskSuspendLambda
import com.renvalor.debridxtreamiptv.ui.series.SeriesDetailActivity
import kotlinx.coroutines.launch
import repository.Stream

// Split out of SeriesPlaybackCallback (kind 1, a launched playback task). Out of the build: it runs
// app.flow.MultiTaskSuspendLambda kind 2, a multi-role class of other areas that is not in the build.
class SeriesPlaybackCallback2(
    private val activity: SeriesDetailActivity,
    private val kind: Int
) : (Any?, Any?) -> Unit {
    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            else -> {
                val selectedStream = p1 as Stream
                val target = p2 as EpisodeItem
                val seriesPlayback = activity.seriesDebridPlayback
                // A selected id that is null or not numeric gives null.
                val streamIdInt = (seriesPlayback.selectedStreamId.value as String?)?.toIntOrNull()
                val episodeNum = target.episodeNumber
                // The "iptv:" prefix is removed, and a null stream_id stays null.
                val selectedStreamId = selectedStream.info.stream_id?.removePrefix("iptv:")
                // The task runs in the owner's lifecycle scope, so it is cancelled when that
                // lifecycle is destroyed.
                seriesPlayback.owner.lifecycleScope.launch(
                    block = MultiTaskSuspendLambda(selectedStream, selectedStreamId, streamIdInt, episodeNum, seriesPlayback, target, null, 2),
                )
            }
        }
    }
}
