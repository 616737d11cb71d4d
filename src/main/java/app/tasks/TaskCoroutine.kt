package app.tasks

import app.guide.LiveTvGuideFragment
import app.home.HomeFragment
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import kotlinx.coroutines.CoroutineScope
import memory.MemoryMonitor

/**
 * A coroutine body launched by a screen; the kind picks the job. Written from its joined callers
 * only: kind 1 polls the memory monitor (started by repository.RepositoryInitializer); kind 7 is
 * the home's Continue Watching options action (ActionHandler kind 3, the holder's onOpenDetail),
 * which opens the item's detail. The other kinds' callers are out of the build.
 */
class TaskCoroutine(
    private val host: Any,
    private val item: Any?,
    private val extra: Any?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    constructor(host: Any, extra: Any?, kind: Int) : this(host, null, extra, kind)

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            1 -> (host as MemoryMonitor).poll()
            7 -> (host as HomeFragment).openContinueWatchingDetail(item as ContinueWatchingItem)
            // The TV guide's clock (GuideCollector kind 2).
            21 -> (host as LiveTvGuideFragment).runClock()
        }
    }
}
