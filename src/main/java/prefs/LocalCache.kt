package prefs

import android.content.Context
import android.content.SharedPreferences
import app.settings2.ContinueWatchingListType
import app.settings2.RecentLiveChannelListType
import com.google.gson.Gson
import com.renvalor.debridxtreamiptv.data.model.ContinueWatchingItem
import com.renvalor.debridxtreamiptv.data.model.RecentLiveChannelItem

/**
 * The local watch history the home rows show: the titles in progress (Continue Watching) and the
 * live channels watched lately, each kept as a JSON list, newest first.
 */
class LocalCache(context: Context) {
    val prefs: SharedPreferences = context.applicationContext.getSharedPreferences("local_cache", Context.MODE_PRIVATE)
    val gson = Gson()

    fun getContinueWatching(): List<ContinueWatchingItem> =
        read(KEY_CONTINUE_WATCHING) { gson.fromJson(it, ContinueWatchingListType().type) }

    fun getRecentLiveChannels(): List<RecentLiveChannelItem> =
        read(KEY_RECENT_LIVE) { gson.fromJson(it, RecentLiveChannelListType().type) }

    /** Drops [item] (matched by content id) from Continue Watching. */
    fun removeContinueWatching(item: ContinueWatchingItem) {
        val kept = getContinueWatching().filter { it.contentId != item.contentId }
        prefs.edit().putString(KEY_CONTINUE_WATCHING, gson.toJson(kept)).apply()
    }

    private fun <T> read(key: String, parse: (String) -> List<T>?): List<T> {
        val json = prefs.getString(key, null) ?: return emptyList()
        // A list written by an older build that no longer parses reads as empty.
        return runCatching { parse(json) }.getOrNull().orEmpty()
    }

    companion object {
        const val KEY_CONTINUE_WATCHING = "continue_watching"
        const val KEY_RECENT_LIVE = "recent_live_channels"
    }
}
