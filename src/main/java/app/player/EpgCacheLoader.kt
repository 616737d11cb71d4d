/*
 * Fetches the short EPG for one channel while holding a shared mutex, then stores the programmes
 * that overlap a time window in a shared map keyed by stream id. Callers that share the same Mutex
 * and map are serialised, and finally releases the lock even if the cast or filtering throws.
 */
package app.player

import result.ApiResult.ResultSuccess
import com.renvalor.debridxtreamiptv.data.local.entity.EpgEntity
import kotlinx.coroutines.sync.Mutex
import repository.XtreamRepository

class EpgCacheLoader(
    private val lockFactory: Mutex,
    private val requestArg: ZapChannel,
    private val resultsArg: MutableMap<String, List<EpgEntity>>,
    private val sourceArg: EpgController,
    private val startArg: Long,
    private val endArg: Long,
) {
    suspend fun load() {
        val lock = lockFactory
        val channel = requestArg
        val results = resultsArg
        val controller = sourceArg
        val finalStartMillis = startArg
        val finalEndMillis = endArg
        lock.lock()
        try {
            val id = channel.epgChannelId
            val stream = channel.streamId
            // A null or blank epgChannelId falls back to streamId.
            val chosenId = if (id == null || id.isBlank()) stream else id
            // Any exception from the repository call becomes null, so a failed fetch leaves the
            // map unchanged, the same as a non-success result.
            val fetchResult = kotlin.runCatching {
                (controller.repository as XtreamRepository).getShortEpg(stream, chosenId)
            }.getOrNull()
            if (fetchResult is ResultSuccess<*>) {
                val filtered = (fetchResult.value as List<EpgEntity>).filter {
                    // Keeps overlapping programmes: for a window of 100 to 200, one running 50 to
                    // 150 stays, while 200 to 260 is dropped because its start is not before 200.
                    it.stop > finalStartMillis && it.start < finalEndMillis
                }
                // An empty filtered list never overwrites an earlier entry for this stream.
                if (filtered.isNotEmpty()) results[channel.streamId] = filtered
            }
        } finally {
            lock.unlock()
        }
    }
}
