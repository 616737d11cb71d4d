package app.player

import androidx.lifecycle.lifecycleScope
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import com.renvalor.debridxtreamiptv.data.model.ContentType
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.SourceType
import kotlinx.coroutines.launch
import prefs.LocalCache

/**
 * The watch history of what plays (every 30 s while playing, and when the player stops): the
 * position in the movie's or episode's watched state, where the next start resumes, and the
 * entry in Continue Watching. Near the end (95 %) it counts as watched and leaves Continue Watching.
 */
class ProgressSaver(val host: PlayerHost) {
    /** The player is about to be torn down: what it played so far is saved. */
    fun stop() = save()

    fun save() {
        val player = host.player ?: return
        val session = host.streamItem
        val type = session.contentType ?: return
        if (type == ContentType.LIVE_TV) return
        val key = host.watchKey() ?: return
        val position = player.currentPosition
        val duration = player.duration.takeIf { it > 0L } ?: 0L
        val finished = duration > 0L && position >= duration * 95 / 100
        val now = System.currentTimeMillis()
        val history = LocalCache(host.requireContext())
        val item = ContinueWatchingItem(
            contentId = key,
            title = session.seriesName ?: session.title.orEmpty(),
            contentType = type,
            posterUrl = session.posterUrl,
            backdropUrl = session.coverUrl,
            position = position,
            duration = duration,
            lastWatched = now,
            seriesId = session.seriesId,
            seasonNumber = session.seasonNumber,
            episodeNumber = session.episodeNumber,
            seriesTitle = session.seriesName,
            containerExtension = session.streamUrl?.substringAfterLast('.', "")?.takeIf { it.isNotBlank() && '/' !in it },
            sourceType = if (session.source == PlaybackSource.DEBRID) SourceType.DEBRID else SourceType.IPTV,
            tmdbId = session.tmdbId,
        )
        if (finished) history.removeContinueWatching(item) else history.saveContinueWatching(item)
        val repository = host.watchedStateRepository
        host.lifecycleScope.launch {
            val entry = repository.getWatchedState(key) ?: WatchedStateEntity(
                identityKey = key, contentType = type.name, title = session.title,
                tmdbId = session.tmdbId, imdbId = session.imdbId, seriesId = session.seriesId,
                seasonNumber = session.seasonNumber, episodeNumber = session.episodeNumber, episodeId = session.episodeId,
            )
            repository.saveProgress(entry.copy(progressMs = position, durationMs = duration), finished, now)
        }
    }
}
