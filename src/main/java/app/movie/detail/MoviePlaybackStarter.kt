package app.movie.detail

import com.renvalor.debridxtreamiptv.data.model.XtreamVodInfo
import com.renvalor.debridxtreamiptv.ui.vod.MovieDetailActivity
import repository.Stream

/**
 * Starts playback of [vodInfo] with the chosen stream through the activity's movie playback.
 */
internal class MoviePlaybackStarter(
    private val activity: MovieDetailActivity,
    private val vodInfo: XtreamVodInfo,
    private val selection: Stream,
    private val resume: Boolean,
) : () -> Unit {
    /**
     * Uses the stream and resume flag captured when this starter was built, not values read at
     * call time.
     */
    override fun invoke() {
        activity.moviePlayback.play(vodInfo, selection, resume)
    }
}
