package prefs

import android.content.Context
import app.settings2.ContinueWatchingListType
import app.settings2.RecentLiveChannelListType
import com.google.gson.Gson
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem

/**
 * The device's watch history: continue-watching entries and recently watched live channels, newest
 * first, kept as JSON in the `local_cache` preferences.
 */
class LocalCache(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("local_cache", Context.MODE_PRIVATE)
    private val gson = Gson()

    private fun <T> read(key: String, type: java.lang.reflect.Type): List<T> =
        prefs.getString(key, null)?.let { json -> runCatching { gson.fromJson<List<T>>(json, type) }.getOrNull() }.orEmpty()

    fun getContinueWatching(): List<ContinueWatchingItem> =
        read<ContinueWatchingItem>(CONTINUE_WATCHING, ContinueWatchingListType().type).sortedByDescending { it.lastWatched }

    /** Puts [item] first, replacing the entry of the same content id; keeps the newest 50. */
    fun saveContinueWatching(item: ContinueWatchingItem) {
        val items = listOf(item) + getContinueWatching().filter { it.contentId != item.contentId }
        prefs.edit().putString(CONTINUE_WATCHING, gson.toJson(items.take(50))).apply()
    }

    fun removeContinueWatching(item: ContinueWatchingItem) {
        prefs.edit().putString(CONTINUE_WATCHING, gson.toJson(getContinueWatching().filter { it.contentId != item.contentId })).apply()
    }

    fun getRecentLiveChannels(): List<RecentLiveChannelItem> =
        read<RecentLiveChannelItem>(RECENT_LIVE, RecentLiveChannelListType().type).sortedByDescending { it.lastWatched }

    /** Puts [item] first, replacing the entry of the same channel; keeps the newest 20. */
    fun addRecentLiveChannel(item: RecentLiveChannelItem) {
        val items = listOf(item) + getRecentLiveChannels().filter { it.channelId != item.channelId }
        prefs.edit().putString(RECENT_LIVE, gson.toJson(items.take(20))).apply()
    }

    private companion object {
        const val CONTINUE_WATCHING = "continue_watching"
        const val RECENT_LIVE = "recent_live_channels"
    }
}
