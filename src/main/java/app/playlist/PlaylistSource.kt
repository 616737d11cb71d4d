package app.playlist

import app.cache3.EpisodeEntity2
import app.player.PlayerHost
import com.renvalor.debridxtreamiptv.data.model.ContentType

/**
 * The episodes around the one playing, as the next-episode prompt asks for them: the prompt is on
 * for episodes, and the next one is the series playlist's.
 */
class PlaylistSource(@JvmField val owner: PlayerHost) {
    val activity: PlayerHost get() = owner

    fun isNextEpisodeEnabled(): Boolean =
        owner.streamItem.contentType == ContentType.EPISODE || owner.streamItem.contentType == ContentType.SERIES

    fun hasNextEpisode(): Boolean = nextEpisode() != null

    fun nextEpisode(): EpisodeEntity2? =
        owner.playerViewModel().seriesPlaylistState.value?.takeIf { it.hasNext }?.let { it.originalList[it.currentIndex + 1] }
}
