package app.settings2

import java.util.concurrent.ConcurrentHashMap

object ContinueWatchingCache {
    /** When each item was removed from Continue Watching (ms), by CoroutineUtils.itemKey. */
    @JvmField
    val removedAt: MutableMap<String, Long> = ConcurrentHashMap()
}
