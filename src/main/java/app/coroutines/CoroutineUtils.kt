package app.coroutines

import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.FeaturedItem
import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem

object CoroutineUtils {
    /** The key of a Continue Watching item in ContinueWatchingCache: its type and content id. */
    @JvmStatic
    fun itemKey(item: ContinueWatchingItem): String = item.contentType.name + ":" + item.contentId

    /** A recent channel's key: its channel id. */
    @JvmStatic
    fun itemKey(item: RecentLiveChannelItem): String = item.channelId

    /** A featured title's key: its type and id. */
    @JvmStatic
    fun itemKey(item: FeaturedItem): String = item.type.name + ":" + item.id
}
