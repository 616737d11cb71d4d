/*
 * Reads the guide rows of a batch of channels to fill the shared now/next cache, and starts a
 * provider sync for channels that still have nothing. It loads programmes for the whole batch in
 * one call, keyed by EPG channel id, then picks the running and the next programme for each
 * channel. A found pair is written to EpgCache.channelEpgCache with its fetch time, and an update
 * event is emitted for that key. Syncs are launched only after the loop, as children of the
 * receiver scope.
 */
package app.media

import app.flow2.EpgSyncCoroutine
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import repository.XtreamRepository

/**
 * The EPG cache's prefetch (split out of app.player.EpgSuspendLambda): now/next of a batch of
 * channels from the guide table, and a provider sync for those that have none cached.
 */
object EpgPrefetch {
    suspend fun CoroutineScope.prefetchChannels(
        repository: XtreamRepository,
        list: ArrayList<WarmEntry>
    ) {
        val now = System.currentTimeMillis()
        // The same now is used for the lookup and for picking programmes, so every channel in the
        // batch is judged at one instant.
        val fetched = EpgCache.fetchEpgBatch(repository, list, now)
        val cache = EpgCache.channelEpgCache

        val needsSync = ArrayList<WarmEntry>()

        for (entry in list) {
            val epgId = entry.epgChannelId
            val key = entry.cacheKey
            val channelPrograms: List<EpgEntity>? = if (epgId != null) fetched[epgId] else null

            val current: EpgEntity?
            val next: EpgEntity?

            if (channelPrograms != null && channelPrograms.isNotEmpty()) {
                val sorted = channelPrograms.sortedBy { (it as EpgEntity).start }
                // The stop time is exclusive, so a programme ending exactly at now is not current.
                // If two overlap, the later start wins: with starts at 10:00 and 10:30 and both
                // still running at 10:45, the 10:30 one is current.
                current = sorted.filter { (it as EpgEntity).start <= now && it.stop > now }.lastOrNull()
                next = sorted.firstOrNull { (it as EpgEntity).start > now }
            } else {
                current = null
                next = null
            }

            if (current == null && next == null) {
                // Only sync channels that have no cached programme yet.
                val existing = cache[key]
                // A channel already holding a non-empty pair keeps it. It is neither overwritten
                // with nulls nor synced again.
                if (existing == null || (existing.first == null && existing.second == null)) {
                    needsSync.add(entry)
                }
            } else {
                cache[key] = Pair(current, next)
                EpgCache.lastFetchedAt[key] = now
                EpgCache.epgUpdateEvents.tryEmit(key)
            }
        }

        for (entry in needsSync) {
            val streamId = entry.streamId
            if (streamId != null) {
                // A blank stream id skips the sync.
                val trimmed = if (streamId.isBlank()) null else streamId
                if (trimmed != null) {
                    launch {
                        EpgSyncCoroutine.refreshChannelEpg(
                            entry,
                            repository,
                            trimmed
                        )
                    }
                }
            }
        }
    }
}
