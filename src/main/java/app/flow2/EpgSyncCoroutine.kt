package app.flow2

import android.util.Log
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.local.entity.WatchedStateEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import app.attribution.ResultSuccess
import app.media.EpgCache
import app.media.WarmEntry
import app.settings2.CredentialsPrefs
import app.settings2.PlaybackPrefs
import repository.WatchedStateRepository
import repository.XtreamRepository
import java.util.LinkedHashMap

object EpgSyncCoroutine {
    suspend fun markMovieWatched(
        fragment: MovieDetailFragment,
        currentlyWatched: Boolean,
        id: String,
        streamId: String,
        directUrl: String?,
        extension: String?
    ) {
        val repo: WatchedStateRepository = fragment.watchedStateRepository
        val prefs = PlaybackPrefs(fragment.requireContext())
        var currentState = repo.observeWatchedState(id)

        // An existing record is reused; debrid titles store TMDB and IMDb ids, others store the
        // stream id.
        val targetState =
            currentState ?: WatchedStateEntity(
                id = id,
                type = "MOVIE",
                directUrl = directUrl,
                durationMs = 0L,
                lastResolvedAtEpochMs = System.currentTimeMillis(),
                title = fragment.title,
                posterUrl = extension,
                tmdbId = if (fragment.isDebrid) fragment.tmdbId?.toString() else null,
                imdbId = if (fragment.isDebrid) fragment.imdbId else null,
                streamId = if (fragment.isDebrid) null else streamId
            )

        // Toggles the stored watched flag
        repo.setWatched(targetState, !currentlyWatched, System.currentTimeMillis())
        prefs.putString(streamId)
    }

    suspend fun refreshChannelEpg(entry: WarmEntry, repository: XtreamRepository, streamId: String) {
        EpgCache.fetchLimiter.acquire()
        try {
            val key: String = entry.channelId
            val existing = EpgCache.channelEpgCache[key]
            // Either half of the pair counts as cached data, so no provider call is made; the
            // finally block still releases the permit on this early return.
            if (existing != null && (existing.first != null || existing.second != null)) {
                return
            }

            // A thrown error becomes null and, like any non-success result, leaves the cache
            // unchanged.
            val result = runCatching { repository.epgApi.fetchEpgBatch(streamId, key, 2) }.getOrNull()
            when (result) {
                is ResultSuccess -> {
                    val value = result.value as Pair<EpgEntity?, EpgEntity?>
                    val current = value.first
                    val next = value.second
                    // An empty result never overwrites an existing entry or triggers a
                    // notification.
                    if (current != null || next != null) {
                        EpgCache.channelEpgCache[key] = Pair(current, next)
                        EpgCache.lastFetchedAt[key] = System.currentTimeMillis()
                        EpgCache.scope.notifyUpdated(key)
                    }
                }
                else -> {}
            }
        } finally {
            EpgCache.fetchLimiter.release()
        }
    }

    suspend fun refreshChannelEpgAsync(channelId: String, repository: XtreamRepository, streamId: String?) {
        try {
            Log.d("EpgCache", "Refreshing EPG data for channel $channelId")
            val now = repository.getCurrent(channelId)
            val next = repository.getNext(channelId)
            val state: Pair<EpgEntity?, EpgEntity?> = if (now != null || next != null) {
                Pair(now, next)
            } else if (streamId == null || streamId.isBlank()) {
                Pair(null, null)
            } else {
                // Nothing stored locally, ask the provider
                EpgCache.fetchLimiter.acquire()
                try {
                    val result = repository.epgApi.fetchEpgBatch(streamId, channelId, 2)
                    if (result is ResultSuccess) {
                        result.value as Pair<EpgEntity?, EpgEntity?>
                    } else {
                        Pair(null, null)
                    }
                } finally {
                    EpgCache.fetchLimiter.release()
                }
            }
            val current = state.first
            val upcoming = state.second
            // When neither source has data, the entry and its timestamp are removed so stale
            // programmes are not shown.
            if (current == null && upcoming == null) {
                EpgCache.channelEpgCache.remove(channelId)
                EpgCache.lastFetchedAt.remove(channelId)
            } else {
                EpgCache.channelEpgCache[channelId] = Pair(current, upcoming)
                EpgCache.lastFetchedAt[channelId] = System.currentTimeMillis()
                EpgCache.scope.notifyUpdated(channelId)
            }
            Log.d("EpgCache", "EPG data refreshed for channel $channelId: current=${current?.title}, next=${upcoming?.title}")
        } catch (e: Exception) {
            Log.e("EpgCache", "Failed to refresh EPG data for channel $channelId", e)
        } finally {
            // Runs on every exit, including failures, so the channel is no longer marked in flight
            // and a later refresh can start.
            EpgCache.inFlightRequests.remove(channelId)
        }
    }
}
