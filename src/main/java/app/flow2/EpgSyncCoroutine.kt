/*
 * Keeps an in-memory cache of each channel's current and next programme, filled from stored guide
 * rows or from the provider's short EPG. Around each provider request, a permit is taken from
 * EpgCache.fetchLimiter and released in finally. A non-empty result is written as a pair with its
 * fetch time under one key, and that key is then emitted on epgUpdateEvents.
 * refreshChannelEpgAsync also removes the channel from inFlightRequests when it ends.
 */
package app.flow2

import android.util.Log
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import com.renvalor.debridxtreamiptv.data.model.XtreamStream
import result.ApiResult.ResultSuccess
import app.media.EpgCache
import app.media.WarmEntry
import repository.XtreamRepository
import java.util.LinkedHashMap

object EpgSyncCoroutine {
    suspend fun refreshChannelEpg(entry: WarmEntry, repository: XtreamRepository, streamId: String) {
        // The permit is taken before the cache check, so a key that is skipped still holds one
        // briefly; the finally block returns it.
        EpgCache.fetchLimiter.acquire()
        try {
            val key: String = entry.cacheKey
            val existing = EpgCache.channelEpgCache[key]
            // An entry holding two nulls counts as empty and is fetched again.
            if (existing != null && (existing.first != null || existing.second != null)) {
                return
            }

            // runCatching turns a thrown error into null, which falls to the else branch and
            // leaves the cache as it was.
            val result = runCatching { repository.getShortEpg(streamId, key) }.getOrNull()
            when (result) {
                is ResultSuccess -> {
                    val value = nowAndNext(result.value)
                    val current = value.first
                    val next = value.second
                    if (current != null || next != null) {
                        EpgCache.channelEpgCache[key] = Pair(current, next)
                        EpgCache.lastFetchedAt[key] = System.currentTimeMillis()
                        EpgCache.epgUpdateEvents.tryEmit(key)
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
            val now = repository.epgDao.getCurrentProgram(channelId, System.currentTimeMillis())
            val next = repository.epgDao.getNextProgram(channelId, System.currentTimeMillis())
            // Stored rows win; the provider is asked only when both lookups are null and streamId
            // is non-blank.
            val state: Pair<EpgEntity?, EpgEntity?> = if (now != null || next != null) {
                Pair(now, next)
            } else if (streamId == null || streamId.isBlank()) {
                Pair(null, null)
            } else {
                // Nothing stored locally, ask the provider
                EpgCache.fetchLimiter.acquire()
                try {
                    val result = repository.getShortEpg(streamId, channelId)
                    if (result is ResultSuccess) {
                        nowAndNext(result.value)
                    } else {
                        Pair(null, null)
                    }
                } finally {
                    EpgCache.fetchLimiter.release()
                }
            }
            val current = state.first
            val upcoming = state.second
            // An empty result deletes any older entry for the channel rather than keeping stale
            // data.
            if (current == null && upcoming == null) {
                EpgCache.channelEpgCache.remove(channelId)
                EpgCache.lastFetchedAt.remove(channelId)
            } else {
                EpgCache.channelEpgCache[channelId] = Pair(current, upcoming)
                EpgCache.lastFetchedAt[channelId] = System.currentTimeMillis()
                EpgCache.epgUpdateEvents.tryEmit(channelId)
            }
            Log.d("EpgCache", "EPG data refreshed for channel $channelId: current=${current?.title}, next=${upcoming?.title}")
        } catch (e: Exception) {
            Log.e("EpgCache", "Failed to refresh EPG data for channel $channelId", e)
        } finally {
            // This runs on success and on failure alike, so a later call can request the channel
            // again.
            EpgCache.inFlightRequests.remove(channelId)
        }
    }

    /** The programme airing now and the one after it, of programmes by start time. */
    private fun nowAndNext(programs: List<EpgEntity>): Pair<EpgEntity?, EpgEntity?> {
        val now = System.currentTimeMillis()
        // With now = 1000, a programme from 900 to 1100 is current and one starting at 1100 is
        // next. A programme ending exactly at 1000 is not current, because until excludes stop.
        // Where several programmes match, the first in list order is used.
        return Pair(programs.firstOrNull { now in it.start until it.stop }, programs.firstOrNull { it.start > now })
    }
}
