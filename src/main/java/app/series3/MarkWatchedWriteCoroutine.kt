package app.series3

import app.cache3.EpisodeEntity2
import app.watched.MarkWatchedCallback
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import kotlinx.coroutines.CoroutineScope
import repository.WatchedStateRepository

/**
 * Toggles the watched state of an episode. When no state row exists yet for [identityKey],
 * a new one is built from the episode before writing.
 */
internal fun markWatchedWrite(
    repository: WatchedStateRepository,
    identityKey: String,
    holder: EpisodeViewHolder,
    ep: EpisodeEntity2,
    seriesId: String,
    adapter: EpisodesAdapter,
    watched: Boolean,
    callback: MarkWatchedCallback,
): suspend CoroutineScope.() -> Result<Unit> = {
    runCatching {
        // With no stored row, a fresh unwatched one starts at position 0, with duration converted
        // from seconds to ms (e.g. 2700 → 2,700,000).
        val entity = repository.getWatchedState(identityKey) ?: WatchedStateEntity(
            identityKey,
            "EPISODE",
            "xtream",
            false,
            0L,
            ep.duration * 1000L,
            null,
            System.currentTimeMillis(),
            null,
            null,
            ep.title,
            null,
            null,
            null,
            null,
            seriesId,
            ep.seasonNumber,
            ep.episodeNumber,
            ep.episodeId,
        )
        // Writes the opposite of [watched], so callers pass the episode's current state, not the
        // wanted one.
        repository.setWatched(entity, !watched, System.currentTimeMillis())
        // Runs only after setWatched returns; any throw skips it and ends up in the Result.
        callback.onDone(ep.episodeId)
    }
}
