package app.player

import app.cache3.EpisodeEntity2
import app.series2.SeriesEpisodeRepository
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Moves the player between the episodes of the series playlist: the next one, or a given one of a
 * debrid show, and the stream URLs of the server's episodes.
 */
class PlaybackCoordinator(val host: PlayerHost) {
    val streamUrls: SeriesEpisodeRepository
        get() = (host.generatedComponent() as app.di.FragmentComponent).singletonComponent.seriesEpisodeRepositoryProvider.get() as SeriesEpisodeRepository

    /**
     * The playlist's next episode, made current; a server episode also starts playing (a debrid
     * one is opened by the caller with the numbers it settles on). Null at the end of the playlist.
     */
    fun nextEpisode(): EpisodeEntity2? {
        val next = host.playerViewModel().nextEpisode() ?: return null
        if (host.streamItem.source != PlaybackSource.DEBRID) host.controller().playEpisode(next)
        return next
    }

    /** Plays episode [episode] of season [season] of a debrid show through its sources. */
    fun openEpisode(seriesId: String, season: Int, episode: Int, debridKey: String?, iptvId: String?, iptvName: String?) {
        host.lifecycleScope.launch {
            val url = host.playerViewModel().loadNextEpisode(host.streamItem.imdbId.orEmpty(), season, episode, iptvName, debridKey, seriesId)
            if (url == null) {
                host.showMessage(host.getString(com.debridxtream.tv.R.string.c_no_sources_next_episode))
                return@launch
            }
            host.streamItem.seasonNumber = season
            host.streamItem.episodeNumber = episode
            host.playUrl(url, 0L)
        }
    }
}
