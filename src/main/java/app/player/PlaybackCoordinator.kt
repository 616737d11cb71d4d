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

    /**
     * Resolves the debrid stream of the session again (its link expired or failed): the view
     * model asks the debrid services for a fresh link, which SessionBinding plays where it stopped.
     */
    fun resolveAndPlay(itemId: String?, itemName: String?, season: Int?, episode: Int?, quality: String?, fromList: Boolean) {
        val session = host.streamItem
        host.playerViewModel().reResolveDebridUrl(session.infoHash, session.magnet, season, episode, itemName,
            session.contentType == com.renvalor.debridxtreamiptv.data.model.ContentType.EPISODE)
    }

    /** Plays the session's stream again, from [positionMs] or (-1) from its resume position. */
    fun reload(positionMs: Long, key: String) {
        val url = host.streamItem.streamUrl ?: return
        host.playUrl(url, if (positionMs >= 0L) positionMs else host.streamItem.resumePositionMs)
    }

    /** Prepares [url] again in the same player (a live stream's in-place retry). */
    fun prepare(positionMs: Long, url: String) {
        val player = host.player ?: return host.playStream(url)
        if (positionMs >= 0L) player.seekTo(positionMs)
        player.prepare()
    }

    /** No stream takes over from a failed one: the failure is shown. */
    fun onFailure(message: String) = host.showError(message, false)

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
