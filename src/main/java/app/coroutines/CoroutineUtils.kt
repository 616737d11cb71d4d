package app.coroutines

import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem

object CoroutineUtils {
    /** The key of a Continue Watching item in ContinueWatchingCache: its type and content id. */
    @JvmStatic
    fun itemKey(item: ContinueWatchingItem): String = item.contentType.name + ":" + item.contentId
}
