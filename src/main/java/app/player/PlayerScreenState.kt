package app.player

import android.view.View
import com.debridxtream.tv.R

/**
 * The series side of the player screen: the playlist's episodes shown in the episode panel while
 * it is open, and a chosen episode played.
 */
class PlayerScreenState(val activity: PlayerHost) {
    /** Each episode switch takes the next value, so an older switch that finishes late is dropped. */
    var requestSeq: Long = 0
    val session: PlaybackSession get() = activity.streamItem

    /** Shows the series playlist in the episode panel while the panel is open. */
    suspend fun collectEpisodes() {
        activity.playerViewModel().seriesPlaylistState.collect { state ->
            if (state == null || activity.findView(R.id.view_episode_browser).visibility != View.VISIBLE) return@collect
            val browser = activity.episodeBrowser
            val seasonLabel = session.seriesName ?: "Season ${session.seasonNumber ?: ""}"
            when {
                state.isLoading -> browser.setLoading(true)
                state.error != null -> browser.showMessage(state.error, seasonLabel)
                else -> {
                    browser.setLoading(false)
                    browser.showEpisodes(session.episodeId, seasonLabel, session.posterUrl, state.originalList)
                }
            }
        }
    }

    /** An episode picked in the panel: the panel closes and the episode plays. */
    fun openEpisode(episode: Any?) {
        val entity = episode as app.cache3.EpisodeEntity2
        activity.nextEpisodeController?.hide(false)
        activity.episodeBrowser.hide()
        // The playlist follows the pick, so next and previous step from it.
        val viewModel = activity.playerViewModel()
        viewModel.seriesPlaylistState.value?.let { viewModel.emitEpisodeState(it.originalList, entity.episodeId, null, null) }
        activity.controller().playEpisode(entity)
    }
}
