package app.history

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The titles watched on this device, newest first (a movie, or an episode with its series), kept
 * as JSON in the `watch_history` preferences once [init] has given it the app's context.
 */
object WatchHistory {
    data class Entry(val key: String?, val seriesId: String?, val season: Int?, val episode: Int?, val title: String, val at: Long)

    private var context: Context? = null
    private val gson = Gson()

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun buildEntry(key: String?, seriesId: String?, season: Int?, episode: Int?, title: String) =
        Entry(key, seriesId, season, episode, title, System.currentTimeMillis())

    fun entries(): List<Entry> {
        val prefs = context?.getSharedPreferences("watch_history", Context.MODE_PRIVATE) ?: return emptyList()
        return prefs.getString("entries", null)?.let { runCatching { gson.fromJson<List<Entry>>(it, object : TypeToken<List<Entry>>() {}.type) }.getOrNull() }.orEmpty()
    }

    /** Puts [entry] first, replacing the entry of its key; keeps [max] entries, [maxPerSeries] of one series. */
    fun record(entry: Entry, max: Int, maxPerSeries: Int) {
        val prefs = context?.getSharedPreferences("watch_history", Context.MODE_PRIVATE) ?: return
        val kept = ArrayList<Entry>()
        val perSeries = HashMap<String, Int>()
        for (e in listOf(entry) + entries().filter { it.key != entry.key }) {
            val series = e.seriesId
            if (series != null) {
                val n = perSeries.getOrDefault(series, 0)
                if (n >= maxPerSeries) continue
                perSeries[series] = n + 1
            }
            kept.add(e)
            if (kept.size >= max) break
        }
        prefs.edit().putString("entries", gson.toJson(kept)).apply()
    }
}
